/*
 * Definition bean for document text objects, built on the file object definition without extra
 * attributes. It passes DocumentTextObjectClientBean.CLASS_NAME by default, or the caller's class
 * name, to that parent.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definitions Bean for DocumentTextObjectClientBean.
 */
public class DocumentTextObjectClientBeanDefinition extends FileObjectClientBeanDefinition implements Serializable
{
	public DocumentTextObjectClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, DocumentTextObjectClientBean.CLASS_NAME);
	}

	public DocumentTextObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
