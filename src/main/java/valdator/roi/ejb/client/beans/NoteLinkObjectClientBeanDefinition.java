/*
 * Note link definition on top of the link definition, which itself sits on the folder definition;
 * it adds no attributes and only passes the note link class name.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definitions Bean for NoteLinkObjectClientBean.
 */
public class NoteLinkObjectClientBeanDefinition extends LinkObjectClientBeanDefinition implements Serializable
{
	public NoteLinkObjectClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, NoteLinkObjectClientBean.CLASS_NAME);
	}

	public NoteLinkObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
