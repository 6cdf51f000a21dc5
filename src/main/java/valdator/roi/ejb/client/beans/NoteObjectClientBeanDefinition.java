/*
 * Note definition based on the file object definition that declares no setters and serves only to
 * pass the note class name, or a subclass's, upward.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definitions Bean for NoteObjectClientBean.
 */
public class NoteObjectClientBeanDefinition extends FileObjectClientBeanDefinition implements Serializable
{
	public NoteObjectClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, NoteObjectClientBean.CLASS_NAME);
	}

	public NoteObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
