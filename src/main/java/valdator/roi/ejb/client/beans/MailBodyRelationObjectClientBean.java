/*
 * Relation linking a mail to its body document. Scoping ACLs to sub-objects first scopes them onto
 * the body through GlobalObjectCallBack, then defers to the inherited behaviour.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.callback.GlobalObjectCallBack;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

@SuppressWarnings("serial")
public class MailBodyRelationObjectClientBean extends AllocationRelationObjectClientBean implements Serializable
{
   public static String CLASS_NAME = "MAILBODYRELATIONOBJECT";

   public MailBodyRelationObjectClientBean()
   {
      super();
   }

   @Override
   public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception
   {
      return new MailBodyRelationObjectClientBeanDefinition(sessionController);
   }

   @Override
   public void leaveScopeAclsToSubObjects(GlobalObjectClientBeanDefinition def) throws Exception
   {
      // The right object is handled explicitly with the same definition before the superclass
      // runs.
      GlobalObjectCallBack.scopeAcls(getSessionController(), getRightObject(), def);
      super.leaveScopeAclsToSubObjects(def);
   }
}
