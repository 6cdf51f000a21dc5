/*
 * Definition bean for application objects that adds nothing to the global object definition. It
 * only decides the class name, either ApplicationObjectClientBean.CLASS_NAME or the one given to
 * the two-argument constructor.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definitions Bean for ApplicationObjectClientBean.
 */
public class ApplicationObjectClientBeanDefinition extends GlobalObjectClientBeanDefinition implements Serializable
{
	public ApplicationObjectClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, ApplicationObjectClientBean.CLASS_NAME);
	}

	public ApplicationObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
