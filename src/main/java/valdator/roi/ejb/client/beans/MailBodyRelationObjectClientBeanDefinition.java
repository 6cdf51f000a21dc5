/*
 * Mail body relation definition whose only job is to pass the mail body relation class name, or
 * one from a subclass, up to the allocation relation definition; it declares no setters.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definitions Bean for MailBodyRelationObjectClientBean.
 */
public class MailBodyRelationObjectClientBeanDefinition extends AllocationRelationObjectClientBeanDefinition implements Serializable
{
	public MailBodyRelationObjectClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, MailBodyRelationObjectClientBean.CLASS_NAME);
	}

	public MailBodyRelationObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
