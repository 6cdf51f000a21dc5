/*
 * Definition for the EMAILUSERPROFILEOBJECT class. It collects attribute values under the same
 * keys as EmailUserProfileObjectClientBean, and each setter boxes its value with
 * AttributeValue.newAttributeValueObject. The one-argument constructor binds the class name
 * itself, while the two-argument one lets subclasses pass their own.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * ClientBeanDefinition for EmailUserProfileObjectObjects
 * 
 * 
 */
public class EmailUserProfileObjectClientBeanDefinition extends ExtendedUserProfileObjectClientBeanDefinition implements Serializable {

	public EmailUserProfileObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		super(sessionController, EmailUserProfileObjectClientBean.CLASS_NAME);
	}

	/**
	 * Subclass definitions can reuse these setters under their own class name.
	 */
	public EmailUserProfileObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}

	@Override
	public void setAllplication(String name) throws Exception {
		// This stores under the same APPLICATION key that
		// ExtendedUserProfileObjectClientBean.getApplication reads.
		this.setAttribute(EmailUserProfileObjectClientBean.APPLICATION_ATTRIBUTE, AttributeValue.newAttributeValueObject(name));
	}

	public void setEmailAddress(String value) throws Exception {
		this.setAttribute(EmailUserProfileObjectClientBean.EMAILADDRESS_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setMailDirectoryLocation(GlobalObjectClientBean value) throws Exception {
		this.setAttribute(EmailUserProfileObjectClientBean.MAILDIRECTORYLOCATION_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setSubscriptionList(String[] value) throws Exception {
		this.setAttribute(EmailUserProfileObjectClientBean.SUBSCRIPTIONLIST_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
}
