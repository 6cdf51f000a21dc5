/*
 * Definition for a mail document, built on the file object definition, that adds nothing beyond
 * choosing the mail document class name, or a subclass's name through the two-argument
 * constructor.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definitions Bean for MailDocumentObjectClientBean.
 */
public class MailDocumentObjectClientBeanDefinition extends FileObjectClientBeanDefinition implements Serializable
{
	public MailDocumentObjectClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, MailDocumentObjectClientBean.CLASS_NAME);
	}

	public MailDocumentObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
