/*
 * Recycling definition built on the folder definition, so it carries the inherited area name
 * setter and differs only in the recycling class name passed up the chain.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definitions Bean for RecyclingObjectClientBean.
 */
public class RecyclingObjectClientBeanDefinition extends FolderObjectClientBeanDefinition implements Serializable
{
	public RecyclingObjectClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, RecyclingObjectClientBean.CLASS_NAME);
	}

	public RecyclingObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
