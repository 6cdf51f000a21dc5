/*
 * Client bean for a user profile that stores given name, family name and language as string
 * attributes. Setters and getters map straight onto those attributes, with two exceptions.
 * getLanguage falls back to the configured default language when nothing is stored. getFullName
 * joins the two name parts into one display string.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.RoiPropertiesMetaDb;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.Serializable;

@ObjDoc(groups = ObjDoc.Group.USERMANAGEMENT, description = "Client Bean for the InfoUserProfileObject Class")
public class InfoUserProfileObjectClientBean extends ExtendedUserProfileObjectClientBean implements Serializable
{
   public static String CLASS_NAME = "INFOUSERPROFILEOBJECT";

   public static final String GIVENNAME_ATTRIBUTE = "GIVENNAME";
   public static final String FAMILYNAME_ATTRIBUTE = "FAMILYNAME";
   public static final String LANGUAGE_ATTRIBUTE = "LANGUAGE";

   // constructor
   public InfoUserProfileObjectClientBean()
   {
      super();
   }

   @Override
   public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception
   {
      // New profiles are created from an InfoUserProfileObjectClientBeanDefinition, which
      // normalises the language before it is stored.
      return new InfoUserProfileObjectClientBeanDefinition(sessionController);
   }

   public void setGivenName(String value) throws Exception
   {
      setAttribute(GIVENNAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
   }

   public void setFamilyName(String value) throws Exception
   {
      setAttribute(FAMILYNAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
   }

   public void setLanguage(String value) throws Exception
   {
      // The value is stored as given; unlike the definition's setter, hyphens are not rewritten
      // here.
      setAttribute(LANGUAGE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
   }

   @ObjDocAttribute("the given name")
   public String getGivenName() throws Exception
   {
      return getAttribute(GIVENNAME_ATTRIBUTE).getString();
   }

   @ObjDocAttribute("the family name")
   public String getFamilyName() throws Exception
   {
      return getAttribute(FAMILYNAME_ATTRIBUTE).getString();
   }

   @ObjDocAttribute("the language")
   public String getLanguage() throws Exception
   {
      String language = getAttribute(LANGUAGE_ATTRIBUTE).getString();
      // Both null and "" count as unset, so callers never get an empty language back from this
      // method.
      if (language == null || language.isEmpty())
      {
         // A fresh RoiPropertiesMetaDb is built on every fallback call, using this bean's session;
         // nothing is cached.
         final RoiPropertiesMetaDb rpmd = new RoiPropertiesMetaDb(sessionController);
         language = rpmd.getDefaultLanguage();
      }
      return language;
   }

   @ObjDocAttribute("the full name")
   public String getFullName() throws Exception
   {
      String givenName = getGivenName();
      String familyName = getFamilyName();
      // Null parts become empty strings, but the separating space is always kept. For example,
      // given "Anna" with family null yields "Anna ", and both null yield " ".
      String fullName = (givenName == null ? "" : givenName) + " " + (familyName == null ? "" : familyName);
      return fullName;
   }
}
