/*
 * Property definition placed directly under the global-object definition, with no attributes of
 * its own beyond selecting the property class name or one passed by a subclass.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definitions Bean for PropertyObjectClientBean.
 */
public class PropertyObjectClientBeanDefinition extends GlobalObjectClientBeanDefinition implements Serializable
{
	public PropertyObjectClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, PropertyObjectClientBean.CLASS_NAME);
	}

	public PropertyObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
