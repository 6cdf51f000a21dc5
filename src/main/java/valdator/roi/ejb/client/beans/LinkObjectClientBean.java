/*
 * Client bean for a folder-like object that also stores a subject and a link, both as plain string
 * attributes. getNewDefinition returns a LinkObjectClientBeanDefinition used to create new
 * instances.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

public class LinkObjectClientBean extends FolderObjectClientBean implements Serializable
{
   public static String CLASS_NAME = "LINKOBJECT";

   public final static String SUBJECT_ATTRIBUTE = "SUBJECT";

   public final static String LINK_ATTRIBUTE = "LINK";

   public LinkObjectClientBean()
   {
      super();
   }

   @Override
   public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception
   {
      return new LinkObjectClientBeanDefinition(sessionController);
   }

   public void setSubject(String value) throws Exception
   {
      setAttribute(SUBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
   }

   public void setLink(String value) throws Exception
   {
      // The link is stored exactly as passed; no format check is made here.
      setAttribute(LINK_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
   }

   public String getSubject() throws Exception
   {
      return getAttribute(SUBJECT_ATTRIBUTE).getString();
   }

   public String getLink() throws Exception
   {
      // Returns whatever the LINK attribute holds, including null if it was never set.
      return getAttribute(LINK_ATTRIBUTE).getString();
   }
}
