/*
 * Link relation definition that adds no attributes and only hands the link relation class name to
 * the allocation relation definition; the second constructor lets a further subclass pass its own
 * name instead.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definitions Bean for LinkRelationObjectClientBean.
 */
public class LinkRelationObjectClientBeanDefinition extends AllocationRelationObjectClientBeanDefinition implements Serializable
{
	public LinkRelationObjectClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, LinkRelationObjectClientBean.CLASS_NAME);
	}

	public LinkRelationObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
