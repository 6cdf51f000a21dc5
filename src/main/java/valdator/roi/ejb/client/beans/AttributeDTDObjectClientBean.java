/*
 * Client bean for attribute DTD file objects. It stores a super DTD reference, an extension
 * string, a start path as a long array and a referenced class name as attributes. Each setter
 * wraps its value with AttributeValue.newAttributeValueObject, and each getter unwraps it through
 * the matching typed accessor. Object and array reads are resolved through the session controller.
 * It also returns fixed answers for access counters, history, download quota counting and the
 * last-added relation class.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.Serializable;

@ObjDoc(groups = ObjDoc.Group.FILE, description = "Client Bean for the AttributeDTDObject Class")
public class AttributeDTDObjectClientBean extends FileObjectClientBean implements Serializable
{

	/**
	 * CLASS_NAME A static-String with the name of the implemented Class
	 */

	public static String CLASS_NAME = "ATTRIBUTEDTDOBJECT";

	/**
	 * Some static-Strings with the names of the used attributes
	 */

	public static final String SUPERDTD_ATTRIBUTE = "SUPERDTD";
	public static final String EXTENSION_ATTRIBUTE = "EXTENSION";	
	public static final String STARTPATH_ATTRIBUTE = "STARTPATH";
	public static final String REFCLASSNAME_ATTRIBUTE = "REFCLASSNAME";
	
	
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception
	{
	    return new AttributeDTDObjectClientBeanDefinition(sessionController);
	}
	
	public void setSuperDTD(GlobalObjectClientBean value) throws Exception
	{
		setAttribute(SUPERDTD_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
	
	public void setExtension(String value) throws Exception
	{
		setAttribute(EXTENSION_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
	
	public void setStartPath(long[] value) throws Exception
	{
		setAttribute(STARTPATH_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
	
	public void setRefClassName(String value) throws Exception
	{
		setAttribute(REFCLASSNAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
	
	/**
	 * the following methods are the get-methods for the attributes of this object
	 */

	@ObjDocAttribute("super dtd") 
	public GlobalObjectClientBean getSUPERDTD() throws Exception
	{
		// Turns the stored reference back into a bean, using the session controller.
		return getAttribute(SUPERDTD_ATTRIBUTE).getGlobalObjectClientBean(sessionController);
	}
	
	@ObjDocAttribute("return the extension") 
	public String getExtension() throws Exception
	{
		return getAttribute(EXTENSION_ATTRIBUTE).getString();
	}
	
	/**
	 * Unlike the other getters, this one has no ObjDocAttribute annotation, so it carries no
	 * attribute description; its long array is also read through the session controller.
	 */
	public long[] getStartPath() throws Exception
	{
		return getAttribute(STARTPATH_ATTRIBUTE).getLongArray(sessionController);
	}
	
	@ObjDocAttribute("return the ref class name") 
	public String getRefClassName() throws Exception
	{
		return getAttribute(REFCLASSNAME_ATTRIBUTE).getString();
	}
	
	@Override
	public boolean createAccessCounterObject() {
		// Each of these overrides returns a constant whatever the object's state: false for the
		// three feature checks and null for the relation class.
		return false;
	}
	
	@Override
	public boolean shouldMakeHistory() {
		return false;
	}
	
	@Override
	public boolean countDownloadQuota() {
		return false;
	}
	
	@Override
	public String useLastAddedRelationClass() {
		return null;
	}
	
}
