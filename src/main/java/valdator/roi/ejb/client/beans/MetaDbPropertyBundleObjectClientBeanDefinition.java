/*
 * Definition for a meta-DB property bundle that is treated like a folder: it inherits the folder
 * definition's area name setter and adds only the choice of its own class name.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definitions Bean for MetaDbPropertyBundleObjectClientBean.
 */
public class MetaDbPropertyBundleObjectClientBeanDefinition extends FolderObjectClientBeanDefinition implements Serializable
{
	public MetaDbPropertyBundleObjectClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, MetaDbPropertyBundleObjectClientBean.CLASS_NAME);
	}

	public MetaDbPropertyBundleObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
