/*
 * A relation to a file object. It supplies its own definition type and extends ACL scoping so that
 * the right-hand object is covered too.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.callback.GlobalObjectCallBack;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;

import java.io.Serializable;

/**
 * Client bean class for a FileRelation.
 */
@ObjDoc(groups = { ObjDoc.Group.FILE, ObjDoc.Group.RELATION }, description = "Client Bean for the FileRelationObject Class")
public class FileRelationObjectClientBean extends AllocationRelationObjectClientBean implements Serializable
{
  public static String CLASS_NAME = "FILERELATIONOBJECT";

  public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception
  {
    return new FileRelationObjectClientBeanDefinition(sessionController);
  }

  public void leaveScopeAclsToSubObjects(GlobalObjectClientBeanDefinition def) throws Exception {
      // Scopes ACLs onto the right object through GlobalObjectCallBack first, and only then runs
      // the inherited scoping with the same def.
      GlobalObjectCallBack.scopeAcls(getSessionController(), (GlobalObjectClientBean) getRightObject(), def);
      super.leaveScopeAclsToSubObjects(def);
  }
}
