/*
 * Meta-DB property group definition that behaves like the folder definition, area name setter
 * included, and differs from it only in the group class name it passes up.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definitions Bean for MetaDbPropertyGroupObjectClientBean.
 */
public class MetaDbPropertyGroupObjectClientBeanDefinition extends FolderObjectClientBeanDefinition implements Serializable
{
	public MetaDbPropertyGroupObjectClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, MetaDbPropertyGroupObjectClientBean.CLASS_NAME);
	}

	public MetaDbPropertyGroupObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
