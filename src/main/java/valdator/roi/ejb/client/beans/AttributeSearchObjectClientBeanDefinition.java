/*
 * Definition bean for attribute search objects that extends the global object definition without
 * new attributes. The constructors differ only in where the class name comes from:
 * AttributeSearchObjectClientBean.CLASS_NAME or the caller.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definitions Bean for AttributeSearchObjectClientBean.
 */
public class AttributeSearchObjectClientBeanDefinition extends GlobalObjectClientBeanDefinition implements Serializable
{
	public AttributeSearchObjectClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, AttributeSearchObjectClientBean.CLASS_NAME);
	}

	public AttributeSearchObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
