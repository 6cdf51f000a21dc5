/*
 * Media relation definition that sets no attributes itself and only routes the media relation
 * class name, or a subclass's, into the allocation relation definition it extends.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definitions Bean for MediaRelationObjectClientBean.
 */
public class MediaRelationObjectClientBeanDefinition extends AllocationRelationObjectClientBeanDefinition implements Serializable
{
	public MediaRelationObjectClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, MediaRelationObjectClientBean.CLASS_NAME);
	}

	public MediaRelationObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
