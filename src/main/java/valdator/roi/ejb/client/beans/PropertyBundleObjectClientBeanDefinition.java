/*
 * Property bundle definition handled like a folder: it inherits the folder definition's area name
 * setter and adds only the property bundle class name, or a subclass's through the second
 * constructor.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definitions Bean for PropertyBundleObjectClientBean.
 */
public class PropertyBundleObjectClientBeanDefinition extends FolderObjectClientBeanDefinition implements Serializable
{
	public PropertyBundleObjectClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, PropertyBundleObjectClientBean.CLASS_NAME);
	}

	public PropertyBundleObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
