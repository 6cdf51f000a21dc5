/*
 * Note file definition extending the object file definition; it adds no attributes and only
 * supplies the note file class name through the chain of two-argument constructors.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definitions Bean for NoteFileObjectClientBean.
 */
public class NoteFileObjectClientBeanDefinition extends ObjectFileObjectClientBeanDefinition implements Serializable
{
	public NoteFileObjectClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, NoteFileObjectClientBean.CLASS_NAME);
	}

	public NoteFileObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
