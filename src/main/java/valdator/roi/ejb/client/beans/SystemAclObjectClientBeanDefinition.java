/*
 * System ACL definition on the access control list definition that declares no attributes and only
 * supplies the system ACL class name, or a subclass's through the second constructor.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definitions Bean for SystemAclObjectClientBean.
 */
public class SystemAclObjectClientBeanDefinition extends AccessControlListObjectClientBeanDefinition implements Serializable
{
	public SystemAclObjectClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, SystemAclObjectClientBean.CLASS_NAME);
	}

	public SystemAclObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
