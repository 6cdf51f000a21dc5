/*
 * Client-side view of a single property with three attributes: a value string, a text key and an
 * integer sort sequence. Each is read and written through the inherited getAttribute and
 * setAttribute, using the name constants declared here. getNewDefinition supplies a matching
 * PropertyObjectClientBeanDefinition for creating such objects. makeAuditEntry replaces the
 * inherited result with a fixed AuditUtil action code.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.audit.AuditUtil;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.Serializable;

@ObjDoc(groups={ObjDoc.Group.ADMINISTRATION}, description="Client Bean for the PropertyObject Class")
public class PropertyObjectClientBean extends GlobalObjectClientBean implements Serializable
{
  // Unlike the attribute name constants, CLASS_NAME is not final, so any code can reassign it.
  public static String CLASS_NAME = "PROPERTYOBJECT";
  public static final String PROPERTYVALUE_ATTRIBUTE = "PROPERTYVALUE";
  public static final String PROPERTYTEXTKEY_ATTRIBUTE = "PROPERTYTEXTKEY";
  // PropertyBundleObjectClientBean.getAllProperties sorts on this attribute, so renaming it
  // changes bundle ordering as well.
  public static final String PROPERTYSORTSEQUENCE_ATTRIBUTE = "PROPERTYSORTSEQUENCE";

  @Override
  public SuperObjectClientBeanDefinition getNewDefinition(SessionController theSessionController) throws java.lang.Exception
  {
    return new PropertyObjectClientBeanDefinition(theSessionController);
  }
  
	@Override
	public int makeAuditEntry()
	{
		// A constant is returned whatever the object's state, so every property gets the same
		// audit action.
		return AuditUtil.ACTION_EXT_NOT_FOR_SYNC;
	}
  
  /*
   * Set the value of PropertyValue
   */
  public void setPropertyValue(String thePropertyValue) throws java.lang.Exception
  {
    this.setAttribute(PropertyObjectClientBean.PROPERTYVALUE_ATTRIBUTE,AttributeValue.newAttributeValueObject(thePropertyValue));
  }
  
  /*
   * Set the value of PropertyTextKey
   */
  public void setPropertyTextkey(String thePropertyTextkey) throws java.lang.Exception
  {
    this.setAttribute(PropertyObjectClientBean.PROPERTYTEXTKEY_ATTRIBUTE,AttributeValue.newAttributeValueObject(thePropertyTextkey));
  }
  
  /*
 	 * Set the value of PropertySortSequence
 	 */
  public void setPropertySortsequence(int thePropertySortsequence) throws java.lang.Exception
  {
    // The int is stored as is and read back with getInteger in getPropertySortsequence.
    this.setAttribute(PropertyObjectClientBean.PROPERTYSORTSEQUENCE_ATTRIBUTE,AttributeValue.newAttributeValueObject(thePropertySortsequence));
  }
  
  /*
	 * Get the value of PropertyValue
   */
  @ObjDocAttribute("get the property value")
  public String getPropertyValue() throws java.lang.Exception
  {
    return this.getAttribute(PropertyObjectClientBean.PROPERTYVALUE_ATTRIBUTE).getString();
  }
  
  /*
	 * Get the value of PropertyTextKey
	 */                            
  @ObjDocAttribute("get the property text key")
  public String getPropertyTextkey() throws java.lang.Exception
  {
    // The getter and setter for the text key spell it Textkey, while the constant spells it
    // TEXTKEY.
    return this.getAttribute(PropertyObjectClientBean.PROPERTYTEXTKEY_ATTRIBUTE).getString();
  }
  
  /*
	 * Get the value of PropertySortSequence
	 */
  @ObjDocAttribute("get the property sort sequence")
  public int getPropertySortsequence() throws java.lang.Exception
  {
    return this.getAttribute(PropertyObjectClientBean.PROPERTYSORTSEQUENCE_ATTRIBUTE).getInteger();
  }
}
