/*
 * Relation between a mail and one of its attachment documents. When ACLs are scoped to
 * sub-objects, the attachment on the right side is scoped first and then the inherited handling
 * runs. Copying the attachment is done remotely through the relation's EJB remote interface.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.callback.GlobalObjectCallBack;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.interfaces.remote.MailAttachmentsRelationObjectRemote;
import valdator.roi.util.annotations.ObjDoc;

import java.io.Serializable;

@ObjDoc(groups = ObjDoc.Group.MAIL, description = "Client Bean for the MailAttachmentsRelationObject Class")
public class MailAttachmentsRelationObjectClientBean extends AllocationRelationObjectClientBean implements Serializable
{
   public static String CLASS_NAME = "MAILATTACHMENTSRELATIONOBJECT";

   public MailAttachmentsRelationObjectClientBean()
   {
      super();
   }

   @Override
   public void leaveScopeAclsToSubObjects(GlobalObjectClientBeanDefinition def) throws Exception
   {
      // The attachment receives the scoped ACLs before the superclass continues with the rest of
      // the tree.
      GlobalObjectCallBack.scopeAcls(getSessionController(), getRightObject(), def);
      super.leaveScopeAclsToSubObjects(def);
   }

   @Override
   public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception
   {
      return new MailAttachmentsRelationObjectClientBeanDefinition(sessionController);
   }

   @Override
   public void copyRightObject(SuperObjectClientBeanDefinition def, SuperObjectClientBean newLeftObject) throws Exception
   {
      // getRemoteReference must return a MailAttachmentsRelationObjectRemote, otherwise the cast
      // fails.
      final MailAttachmentsRelationObjectRemote remObj = (MailAttachmentsRelationObjectRemote) getRemoteReference();
      // The session, the definition, this relation and the new left object are passed to the
      // server, which performs the copy.
      remObj.copyRightObject(sessionController, def, this, newLeftObject);
   }

}
