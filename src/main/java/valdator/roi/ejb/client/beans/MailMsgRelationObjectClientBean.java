/*
 * Allocation relation that links a mail to an embedded message document. When ACLs are scoped to
 * sub-objects, it first scopes them onto its right object through GlobalObjectCallBack, then
 * continues with the inherited behaviour.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.callback.GlobalObjectCallBack;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

@SuppressWarnings("serial")
public class MailMsgRelationObjectClientBean extends AllocationRelationObjectClientBean implements Serializable
{
   public static String CLASS_NAME = "MAILMSGRELATIONOBJECT";

   public MailMsgRelationObjectClientBean()
   {
      super();
   }

   @Override
   public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception
   {
      return new MailMsgRelationObjectClientBeanDefinition(sessionController);
   }

   @Override
   public void leaveScopeAclsToSubObjects(GlobalObjectClientBeanDefinition def) throws Exception
   {
      // The right object gets the scoped ACLs with the same definition before the superclass
      // handles the rest.
      GlobalObjectCallBack.scopeAcls(getSessionController(), getRightObject(), def);
      super.leaveScopeAclsToSubObjects(def);
   }

}
