/*
 * Client bean that stores an application keyword and value pair on a user profile. The keyword is
 * kept as a plain string attribute. The value is encoded as UTF-8 bytes into a blob attribute and
 * decoded back on read. getNewDefinition supplies the matching definition type for this class.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.audit.AuditUtil;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.UnsupportedEncodingException;

@ObjDoc(groups = ObjDoc.Group.USERMANAGEMENT, description = "Client Bean for the AppUserProfileObject Class")
public class AppUserProfileObjectClientBean extends ExtendedUserProfileObjectClientBean
{

	private static final long serialVersionUID = 1L;

	/**
	 * CLASS_NAME A static-String with the name of the implemented Class
	 */

	public static String CLASS_NAME = "APPUSERPROFILEOBJECT";

	public static final String APPKEYWORD_ATTRIBUTE = "APPKEYWORD";
	public static final String APPVALUE_ATTRIBUTE = "APPVALUE";

	
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception
	{
	    return new AppUserProfileObjectClientBeanDefinition(sessionController);
	}
	
	public void setAppKeyWord(String value) throws Exception
	{
		// A null keyword is rejected before any attribute is written, unlike setAppValue, which
		// accepts null.
		if(value == null){
			throw new NullPointerException();
		}
		else{
			setAttribute(APPKEYWORD_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
		}
	}
	
	public void setAppValue(String value) throws Exception
	{
		// The string goes through stringToBlob, so a value such as "é" is stored as its two UTF-8
		// bytes rather than as a string attribute; null is passed on as a null attribute value.
		setAttribute(APPVALUE_ATTRIBUTE, stringToBlob(value));
	}
		
	@ObjDocAttribute("the app key word") 
	public String getAppKeyWord() throws Exception
	{
		return getAttribute(APPKEYWORD_ATTRIBUTE).getString();
	}
	
	@ObjDocAttribute("the app value") 
	public String getAppValue() throws Exception
	{
		// Reverses setAppValue and yields null when the attribute or its blob is absent.
		return blobToString(getAttribute(APPVALUE_ATTRIBUTE));
	}
	
	public int makeAuditEntry() {
		return AuditUtil.ACTION_EXT_NORMAL;
	}

	private static AttributeValue stringToBlob(String value) throws Exception {
	    if (value == null) {
	        return null;
	    }
		return AttributeValue.newAttributeValueObject(value.getBytes("UTF-8"));
	}

	private static String blobToString(AttributeValue av) throws UnsupportedEncodingException {
	    if (av == null) {
	        return null;
	    }
		byte[] bytes = av.getBlob();
		// Handles an attribute that exists but carries no blob.
		if (bytes == null) {
			return null;
		}
		// Must use the same charset as stringToBlob, or non-ASCII text would not round-trip.
		return new String(bytes, "UTF-8");
	}

}
