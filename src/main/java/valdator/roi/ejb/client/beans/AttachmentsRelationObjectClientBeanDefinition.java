/*
 * Definition bean for attachment relations with no attributes of its own. The one-argument
 * constructor gives the relation definition AttachmentsRelationObjectClientBean.CLASS_NAME, and
 * the two-argument constructor lets a subclass supply its class name instead.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definitions Bean for AttachmentsRelationObjectClientBean.
 */
public class AttachmentsRelationObjectClientBeanDefinition extends RelationObjectClientBeanDefinition implements Serializable
{
	public AttachmentsRelationObjectClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, AttachmentsRelationObjectClientBean.CLASS_NAME);
	}

	public AttachmentsRelationObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
