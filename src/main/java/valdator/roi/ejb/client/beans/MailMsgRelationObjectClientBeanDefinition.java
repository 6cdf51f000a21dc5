/*
 * Mail message relation definition with no attributes of its own that forwards the mail message
 * relation class name, or one given by a subclass, to the allocation relation definition.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definitions Bean for MailMsgRelationObjectClientBean.
 */
public class MailMsgRelationObjectClientBeanDefinition extends AllocationRelationObjectClientBeanDefinition implements Serializable
{
	public MailMsgRelationObjectClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, MailMsgRelationObjectClientBean.CLASS_NAME);
	}

	public MailMsgRelationObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
