/*
 * Creation parameters for InfoUserProfileObjects. The setters write under the bean's own attribute
 * keys, so a new object reads back exactly what was set here. The one-argument constructor targets
 * the profile class itself. The two-argument one accepts another class name.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

// Parameter for creating InfoUserProfileObjects
public class InfoUserProfileObjectClientBeanDefinition extends ExtendedUserProfileObjectClientBeanDefinition implements Serializable
{
   // constructor
   public InfoUserProfileObjectClientBeanDefinition(SessionController sessionController) throws Exception
   {
      super(sessionController, InfoUserProfileObjectClientBean.CLASS_NAME);
   }

   /**
    * The caller-supplied class name lets definitions for other classes reuse these setters.
    */
   public InfoUserProfileObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception
   {
      super(sessionController, className);
   }

   public void setGivenName(String value) throws Exception
   {
      setAttribute(InfoUserProfileObjectClientBean.GIVENNAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
   }

   public void setFamilyName(String value) throws Exception
   {
      setAttribute(InfoUserProfileObjectClientBean.FAMILYNAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
   }

   public void setLanguage(String value) throws Exception
   {
      // Null skips normalisation and is stored as null.
      if (value != null)
      {
         // Every hyphen becomes an underscore, e.g. "de-AT" is stored as "de_AT".
         value = value.replace("-", "_");
      }
      setAttribute(InfoUserProfileObjectClientBean.LANGUAGE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
   }
}
