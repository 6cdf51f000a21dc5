/*
 * Builds the attribute set for a primary user profile object. Each setter wraps a referenced
 * client bean in an AttributeValue and stores it under an attribute name constant declared on
 * PrimaryUserProfileObjectClientBean, so reading the object back uses the same keys. The class
 * name sent to the parent depends on the constructor: the one-argument form uses that bean's
 * CLASS_NAME, and the two-argument form passes on a name the caller chooses.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

public class PrimaryUserProfileObjectClientBeanDefinition extends UserProfileObjectClientBeanDefinition implements Serializable
{
  public PrimaryUserProfileObjectClientBeanDefinition(SessionController theSessionController) throws java.lang.Exception
  {
    // Fixing the object name to the bean's CLASS_NAME makes a definition built this way target the
    // primary user profile class.
    super(theSessionController, PrimaryUserProfileObjectClientBean.CLASS_NAME);
  }

  public PrimaryUserProfileObjectClientBeanDefinition(SessionController theSessionController, String theObjectName) throws java.lang.Exception
  {
    // Any object name works here, so the same setters can fill definitions for classes that use
    // these attribute keys.
    super(theSessionController, theObjectName);
  }

  /*
   * Set the Attributevalue of HomeFolder
   */
  public void setHomeFolder(FolderObjectClientBean theHomefolder) throws java.lang.Exception
  {
    this.setAttribute(PrimaryUserProfileObjectClientBean.HOMEFOLDER_ATTRIBUTE,AttributeValue.newAttributeValueObject(theHomefolder));
  }
  
  /*
   * Set the Attributevalue of TmpFolder
   */
  public void setTmpFolder(FolderObjectClientBean theTmpfolder) throws java.lang.Exception
  {
    this.setAttribute(PrimaryUserProfileObjectClientBean.TMPFOLDER_ATTRIBUTE,AttributeValue.newAttributeValueObject(theTmpfolder));
  }

  /*
   * Set the Attributevalue of DefaultAcl
   */
  public void setDefaultAcl(AccessControlListObjectClientBean theAcl) throws java.lang.Exception
  {
    // The setter takes a single ACL, yet the value goes under the DEFAULTACLS attribute key.
    this.setAttribute(PrimaryUserProfileObjectClientBean.DEFAULTACLS_ATTRIBUTE,AttributeValue.newAttributeValueObject(theAcl));
  }

  /*
   * Set the Attributevalue of ContentQuotaObject
   */
  public void setContentQuotaObject(ContentQuotaObjectClientBean theContentQuotaObject) throws java.lang.Exception
  {
    this.setAttribute(PrimaryUserProfileObjectClientBean.CONTENTQUOTAOBJECT_ATTRIBUTE,AttributeValue.newAttributeValueObject(theContentQuotaObject));
  }
}
