/*
 * Object media definition layered on the file object definition with no attributes of its own; the
 * note media definition builds on it by passing its class name through the second constructor.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definitions Bean for ObjectMediaObjectClientBean.
 */
public class ObjectMediaObjectClientBeanDefinition extends FileObjectClientBeanDefinition implements Serializable
{
	public ObjectMediaObjectClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, ObjectMediaObjectClientBean.CLASS_NAME);
	}

	public ObjectMediaObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
