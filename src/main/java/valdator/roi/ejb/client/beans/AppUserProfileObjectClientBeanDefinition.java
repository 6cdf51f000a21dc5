/*
 * Definition bean for application user profiles that only picks the class name:
 * AppUserProfileObjectClientBean.CLASS_NAME by default, or the caller's. Everything else,
 * setAllplication included, comes from the extended user profile definition.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definitions Bean for AppUserProfileObjectClientBean.
 */
public class AppUserProfileObjectClientBeanDefinition extends ExtendedUserProfileObjectClientBeanDefinition implements Serializable
{
	public AppUserProfileObjectClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, AppUserProfileObjectClientBean.CLASS_NAME);
	}

	public AppUserProfileObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
