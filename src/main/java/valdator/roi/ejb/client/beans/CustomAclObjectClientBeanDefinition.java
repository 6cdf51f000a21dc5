/*
 * Definition bean for custom ACL objects that inherits all attributes of the access control list
 * definition. It sets CustomAclObjectClientBean.CLASS_NAME, or the class name passed to the second
 * constructor.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definitions Bean for CustomAclObjectClientBean.
 */
public class CustomAclObjectClientBeanDefinition extends AccessControlListObjectClientBeanDefinition implements Serializable
{
	public CustomAclObjectClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, CustomAclObjectClientBean.CLASS_NAME);
	}

	public CustomAclObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
