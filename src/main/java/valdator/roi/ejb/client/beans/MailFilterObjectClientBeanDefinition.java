/*
 * Mail filter definition derived from the file object definition that declares no attributes and
 * supplies the mail filter class name, while the second constructor accepts a subclass's class
 * name.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definitions Bean for MailFilterObjectClientBean.
 */
public class MailFilterObjectClientBeanDefinition extends FileObjectClientBeanDefinition implements Serializable
{
	public MailFilterObjectClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, MailFilterObjectClientBean.CLASS_NAME);
	}

	public MailFilterObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
