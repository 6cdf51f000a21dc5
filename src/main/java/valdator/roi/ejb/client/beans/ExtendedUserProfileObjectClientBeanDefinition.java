/*
 * Definition bean for extended user profiles. Its class name is
 * ExtendedUserProfileObjectClientBean.CLASS_NAME unless a subclass, such as the application user
 * profile definition, passes its own. It adds one setter for the application attribute.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definitions Bean for ExtendedUserProfileObjectClientBean.
 */
public class ExtendedUserProfileObjectClientBeanDefinition extends UserProfileObjectClientBeanDefinition implements Serializable
{
	public ExtendedUserProfileObjectClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, ExtendedUserProfileObjectClientBean.CLASS_NAME);
	}

	public ExtendedUserProfileObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}

	public void setAllplication(String name) throws Exception
	{
		// The given name is wrapped in an AttributeValue and kept under the client bean's
		// APPLICATION_ATTRIBUTE key.
		setAttribute(ExtendedUserProfileObjectClientBean.APPLICATION_ATTRIBUTE, AttributeValue.newAttributeValueObject(name));
	}
}
