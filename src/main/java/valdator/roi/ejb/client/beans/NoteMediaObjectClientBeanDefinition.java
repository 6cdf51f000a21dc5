/*
 * Note media definition extending the object media definition that adds no attributes and only
 * supplies the note media class name, or a subclass's name through the second constructor.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definitions Bean for NoteMediaObjectClientBean.
 */
public class NoteMediaObjectClientBeanDefinition extends ObjectMediaObjectClientBeanDefinition implements Serializable
{
	public NoteMediaObjectClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, NoteMediaObjectClientBean.CLASS_NAME);
	}

	public NoteMediaObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
