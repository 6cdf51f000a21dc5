/*
 * Client bean for a file that belongs to a mail, either as its body, an attachment or an embedded
 * message. Its role is read from the leftward relations that point at it. Those relation counts
 * decide whether it is binary, previewable or indexable. Access checks tighten once the owning
 * mail is no longer a draft. For indexing, attachment relations are followed upward to gather
 * every mail that should index this document.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.callback.GlobalObjectCallBack;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.MetaDbSuperCache;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.util.annotations.ObjDoc;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@ObjDoc(groups = ObjDoc.Group.MAIL, description = "Client Bean for the MailDocumentObject Class")
public class MailDocumentObjectClientBean extends FileObjectClientBean implements Serializable
{
   public static String CLASS_NAME = "MAILDOCUMENTOBJECT";

   /**
    * Property key looked up in mayOverwriteAttachment; it decides whether write access may still
    * be granted on attachments of sent mail.
    */
   public static final String MAIL_ATTACHMENT_OVERWRITE = "MAIN_MODULE_MANAGEMENT/roi/control/mail/AllowMailAttachmentOverwrite";

   public MailDocumentObjectClientBean()
   {
      super();
   }

   @Override
   public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception
   {
      return new MailDocumentObjectClientBeanDefinition(sessionController);
   }

   @Override
   @ObjDocAttribute("get ...")
   public ContentInterface getAccessCounterContentObject() throws Exception
   {
      // Access counting is kept on the main object, which must implement ContentInterface.
      return (ContentInterface) getMainObject();
   }

   @Override
   public boolean isBinary() throws Exception
   {
      // The document counts as binary if it is its own main object or if any attachment or message
      // relation points at it. For example, a body that is not its own main object and has only a
      // body relation is not binary.
      return getMainObjectId().equals(getId()) || getLeftwardRelationCount(MailAttachmentsRelationObjectClientBean.CLASS_NAME) > 0 || getLeftwardRelationCount(MailMsgRelationObjectClientBean.CLASS_NAME) > 0;
   }

   @Override
   public boolean supportsPreview() throws Exception
   {
      // Preview is offered only when no mail-body relation points at this document.
      if (getLeftwardRelationCount(MailBodyRelationObjectClientBean.CLASS_NAME) <= 0)
         return true;
      return false;
   }

   @Override
   public boolean isIndexAble() throws Exception
   {
      // Bodies and embedded messages are never indexed on their own; everything else follows the
      // superclass rule.
      return !isMailBody() && !isMailMsg() && super.isIndexAble();
   }

   @Override
   public String useLastAddedRelationClass()
   {
      try
      {
         // Only the main object keeps the inherited relation class. Non-main objects, and any case
         // where isMainObject throws, default to the attachments relation.
         if (isMainObject())
            return super.useLastAddedRelationClass();
      }
      catch (Exception e)
      {
		 // unexpected error
      }
      return MailAttachmentsRelationObjectClientBean.CLASS_NAME;
   }

   private boolean mayOverwriteAttachment()
   {
      // An absent property defaults to "true", so overwriting is allowed unless configured
      // otherwise. parseBoolean treats any value other than "true", ignoring case, as false.
      return Boolean.parseBoolean(MetaDbSuperCache.getSimplePropertyValue(sessionController, MAIL_ATTACHMENT_OVERWRITE, "true"));
   }

   public boolean hasMail() throws Exception
   {
      // True whenever getLeftwardRelations returns a non-null result for the attachments relation
      // class.
      return getLeftwardRelations(MailAttachmentsRelationObjectClientBean.CLASS_NAME) != null;
   }

   @Override
   public boolean checkEffectiveAccess(DirectoryObjectClientBean directoryObject, long accessLevel, boolean ignoreSharedLock) throws Exception
   {
      // During synchronization, none of the mail-specific restrictions apply and the superclass
      // alone decides.
      if (!sessionController.isInSychronization())
      {
         // A request containing bit 0x100000 is refused outright for mail documents.
         if ((accessLevel & 0x100000L) != 0L)
         {
            return false;
         }
         MailObjectClientBean mail = null;
         try
         {
            // If the main object cannot be read, mail stays null and only the superclass rules
            // apply.
            final GlobalObjectClientBean mainObj = getMainObj();
            mail = mainObj instanceof MailObjectClientBean ? (MailObjectClientBean) mainObj : null;
         }
         catch (Exception e)
         {
		 // unexpected error
         }
         // The restrictions below apply only to a mail that is not currently being deleted, is not
         // flagged as a draft, and whose status is not "drafts".
         if (mail != null && !GlobalObjectCallBack.deleting().contains(mail.getId()) && !mail.getDraft() && !"drafts".equals(mail.getMailStatus()))
         {
            // Any request containing bit 0x10 is refused for parts of such a mail.
            if ((accessLevel & 0x10L) != 0L)
            {
               return false;
            }
            // Bit 8 is refused only when all of these hold: no copy transaction is active, the
            // document is a body, attachment or message, it is not an attachment allowed by the
            // overwrite property, and it has content. For example, an attachment of 1200 bytes is
            // refused when the property is "false" and passed on when it is "true".
            if ((accessLevel & 8L) != 0L && !Transaction.has(MailObjectClientBean.COPY_CONTEXT) && !(mayOverwriteAttachment() && isMailAttachment()) && (isMailAttachment() || isMailBody() || isMailMsg()) && super.getContentSize(false) > 0L)
            {
               return false;
            }
         }
      }
      // All remaining cases, including requests that cleared the checks above, are decided by the
      // superclass.
      return super.checkEffectiveAccess(directoryObject, accessLevel, ignoreSharedLock);
   }

   @Override
   public boolean shouldMakeHistory()
   {
      return true;
   }

   @Override
   public List<GlobalObjectClientBean> getIndexMainObjects() throws Exception
   {
      final Set<String> done = new HashSet<String>();
      final List<GlobalObjectClientBean> objects = new ArrayList<GlobalObjectClientBean>();
      // Each call starts with an empty visited set and an empty result list.
      return getIndexMainObjects(this, objects, done);
   }

   private List<GlobalObjectClientBean> getIndexMainObjects(GlobalObjectClientBean obj, List<GlobalObjectClientBean> objects, Set<String> done) throws Exception
   {
      final GlobalObjectClientBean[] mails = obj.getLeftwardRelationObjects(MailAttachmentsRelationObjectClientBean.CLASS_NAME);
      if (mails == null || mails.length == 0)
      {
         // At a leaf, the object added is this document's own index main object, not that of obj,
         // even deep in the recursion.
         objects.add(getIndexMainObject());
      }
      else
      {
         for (final GlobalObjectClientBean mail : mails)
         {
            // Every mail found is added, even one already visited, so the same mail can appear
            // more than once in the list.
            objects.add(mail);
            /*
             *  There is a MAILMSG linked to this attachment. Search for more if this
             *  link was not traversed before.
             */
            if (!done.contains(mail.getID()))
            {
               // Marking before recursing stops endless loops when attachment relations form a
               // cycle. For example, if A is attached to M1 and M1 to M2, the result is [M1, M2,
               // A's index main object].
               done.add(mail.getID());
               getIndexMainObjects(mail, objects, done);
            }
         }
      }
      return objects;
   }
}
