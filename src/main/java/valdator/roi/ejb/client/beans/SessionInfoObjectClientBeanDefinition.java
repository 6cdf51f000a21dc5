/*
 * Session info definition that extends the internal-object definition without new attributes, so
 * only the inherited creator and create date setters apply, under the session info class name.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definitions Bean for SessionInfoObjectClientBean.
 */
public class SessionInfoObjectClientBeanDefinition extends InternalObjectClientBeanDefinition implements Serializable
{
	public SessionInfoObjectClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, SessionInfoObjectClientBean.CLASS_NAME);
	}

	public SessionInfoObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
