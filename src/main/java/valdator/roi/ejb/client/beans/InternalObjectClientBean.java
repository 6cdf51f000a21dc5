/*
 * Client bean for internal objects that record a creator, a creation date and a UUID as
 * attributes. The creator is kept as a reference to a directory user and is resolved back into a
 * bean through the session on read. toString renders the object id and never throws.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;
import java.util.Date;

@SuppressWarnings("serial")
public class InternalObjectClientBean extends SuperObjectClientBean implements Serializable
{
   public static String CLASS_NAME = "INTERNALOBJECT";

   public static String CREATOR_ATTRIBUTE = "CREATOR";

   public static String CREATEDATE_ATTRIBUTE = "CREATEDATE";

   public static String UUID_ATTRIBUTE = "UUID";

   // constructor
   public InternalObjectClientBean()
   {
      super();
   }

   @Override
   public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception
   {
      return new InternalObjectClientBeanDefinition(sessionController);
   }

   /**
    * The user bean is wrapped as an object-reference attribute, not copied into fields.
    */
   public void setCreator(DirectoryUserObjectClientBean go) throws Exception
   {
      setAttribute(CREATOR_ATTRIBUTE, AttributeValue.newAttributeValueObject(go));
   }

   public void setCreateDate(Date date) throws Exception
   {
      setAttribute(CREATEDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(date));
   }

   public DirectoryUserObjectClientBean getCreator() throws Exception
   {
      // The stored reference is resolved through sessionController and then cast. A creator of any
      // other class throws ClassCastException.
      return (DirectoryUserObjectClientBean) getAttribute(CREATOR_ATTRIBUTE).getGlobalObjectClientBean(sessionController);
   }

   public Date getCreateDate() throws Exception
   {
      return getAttribute(CREATEDATE_ATTRIBUTE).getDate();
   }

   @Override
   public String toString()
   {
      // If getId throws, id stays null and the method returns the string "null" rather than
      // propagating the error.
      String id = null;
      try
      {
         id = "" + getId();
      }
      catch (Exception e)
      {
         // unerwarteter Fehler
      }
      return "" + id;
   }

   @Override
   public void setUUID(String uuid) throws Exception
   {
      // Overrides the inherited UUID accessors so the value lives in this class's UUID attribute.
      setAttribute(UUID_ATTRIBUTE, AttributeValue.newAttributeValueObject(uuid));
   }

   @Override
   public String getUUID() throws Exception
   {
      return getAttribute(UUID_ATTRIBUTE).getString();
   }
}
