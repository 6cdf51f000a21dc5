/*
 * Permission bundle definition that reuses the internal-object definition, creator and create date
 * setters included, and only contributes the permission bundle class name or a subclass's.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definitions Bean for PermissionBundleObjectClientBean.
 */
public class PermissionBundleObjectClientBeanDefinition extends InternalObjectClientBeanDefinition implements Serializable
{
	public PermissionBundleObjectClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, PermissionBundleObjectClientBean.CLASS_NAME);
	}

	public PermissionBundleObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
