/*
 * Client bean for the EMAILUSERPROFILEOBJECT class, adding an e-mail address, a mail directory
 * location and a subscription list to the extended user profile. Each accessor wraps one named
 * attribute: setters box the value with AttributeValue.newAttributeValueObject and store it
 * through setAttribute, and getters read it back with getAttribute and convert it. The definition
 * class uses the same attribute name constants, so both write the same keys.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.Serializable;

/**
 * Client Bean für EMailUserProfileObject Objekte
 * 
 */
@ObjDoc(groups = ObjDoc.Group.MAIL, description = "Client Bean for the EmailUserProfileObject Class")
public class EmailUserProfileObjectClientBean extends ExtendedUserProfileObjectClientBean implements Serializable {

	public static String CLASS_NAME = "EMAILUSERPROFILEOBJECT";

	public static String EMAILADDRESS_ATTRIBUTE = "EMAILADDRESS";

	public static String MAILDIRECTORYLOCATION_ATTRIBUTE = "MAILDIRECTORYLOCATION";

	public static String SUBSCRIPTIONLIST_ATTRIBUTE = "SUBSCRIPTIONLIST";

	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new EmailUserProfileObjectClientBeanDefinition(sessionController);
	}

	public void setEmailAddress(String value) throws Exception {
		setAttribute(EMAILADDRESS_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setMailDirectoryLocation(GlobalObjectClientBean value) throws Exception {
		setAttribute(MAILDIRECTORYLOCATION_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setSubscriptionList(String[] value) throws Exception {
		setAttribute(SUBSCRIPTIONLIST_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	@ObjDocAttribute("the EmailAddress of the Object")
	public String getEmailAddress() throws Exception {
		return getAttribute(EMAILADDRESS_ATTRIBUTE).getString();
	}

	@ObjDocAttribute("the MailDirectoryLocation of the Object")
	public GlobalObjectClientBean getMailDirectoryLocation() throws Exception {
		// The stored reference is turned back into a bean using this bean's session controller.
		return getAttribute(MAILDIRECTORYLOCATION_ATTRIBUTE).getGlobalObjectClientBean(sessionController);
	}

	public String[] getSubscriptionList() throws Exception {
		// The array is decoded through the session controller, unlike the plain string read in
		// getEmailAddress.
		return getAttribute(SUBSCRIPTIONLIST_ATTRIBUTE).getStringArrayObject(sessionController);
	}

}
