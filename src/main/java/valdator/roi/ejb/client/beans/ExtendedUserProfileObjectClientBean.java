/*
 * Client bean for the EXTENDEDUSERPROFILEOBJECT class, adding one APPLICATION string attribute to
 * the user profile and creating its matching definition. setAllplication boxes the name with
 * AttributeValue.newAttributeValueObject and stores it, and getApplication reads the same key back
 * as a string.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.Serializable;

/**
 * Client Bean für ExtendedUserProfile Objekte
 * 
 */
@ObjDoc(groups = ObjDoc.Group.USERMANAGEMENT, description = "Client Bean for the ExtendedUserProfileObject Class")
public class ExtendedUserProfileObjectClientBean extends UserProfileObjectClientBean implements Serializable {

	public static String CLASS_NAME = "EXTENDEDUSERPROFILEOBJECT";

	/**
	 * EmailUserProfileObjectClientBeanDefinition also uses this key, so renaming it changes the
	 * key for both classes.
	 */
	public static String APPLICATION_ATTRIBUTE = "APPLICATION";

	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new ExtendedUserProfileObjectClientBeanDefinition(sessionController);
	}

	public void setAllplication(String name) throws Exception {
		setAttribute(APPLICATION_ATTRIBUTE, AttributeValue.newAttributeValueObject(name));
	}

	@ObjDocAttribute("the application")
	public String getApplication() throws Exception {
		return getAttribute(APPLICATION_ATTRIBUTE).getString();
	}

}
