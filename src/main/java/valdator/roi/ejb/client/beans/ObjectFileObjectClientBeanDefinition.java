/*
 * Object file definition on the file object definition with no attributes of its own; the note
 * file definition extends it and reaches the parent through the two-argument constructor.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definitions Bean for ObjectFileObjectClientBean.
 */
public class ObjectFileObjectClientBeanDefinition extends FileObjectClientBeanDefinition implements Serializable
{
	public ObjectFileObjectClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, ObjectFileObjectClientBean.CLASS_NAME);
	}

	public ObjectFileObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
