/*
 * Relation definition for mail attachments that contributes no setters of its own; it selects the
 * mail attachments class name and leaves attribute handling to the allocation relation definition
 * it extends.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definitions Bean for MailAttachmentsRelationObjectClientBean.
 */
public class MailAttachmentsRelationObjectClientBeanDefinition extends AllocationRelationObjectClientBeanDefinition implements Serializable
{
	public MailAttachmentsRelationObjectClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, MailAttachmentsRelationObjectClientBean.CLASS_NAME);
	}

	public MailAttachmentsRelationObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
