package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.audit.AuditUtil;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;

import java.io.Serializable;

/**
 * Client bean class for an FirstAssociatedRelation.
 */
@ObjDoc(groups = { ObjDoc.Group.RELATION }, description = "Client Bean for the FirstAssociatedRelationObject Class")
public final class FirstAssociatedRelationObjectClientBean extends RelationObjectClientBean implements Serializable
{
  public static String CLASS_NAME = "FIRSTASSOCIATEDRELATIONOBJECT";

  public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception
  {
    return new FirstAssociatedRelationObjectClientBeanDefinition(sessionController);
  }
  // Deleting to the recycle bin, undeleting and leaving the ACL are deliberately empty for this
  // relation. Copying is also skipped, so the relation is not carried to a copied left object.
  public void deleteToRecycle(GlobalObjectClientBeanDefinition def) throws Exception {
    //Dos not delete if object send to Recycle;
  }
  public void undelete(GlobalObjectClientBeanDefinition def) throws Exception {
    //Do not undelete
  }
  /**
   * do not leave acl
   */
  public void leaveAcl(AccessControlListObjectClientBean acl, SuperObjectClientBeanDefinition def) throws Exception {
	//  do not leave acl
  }
  // Deleting the right object removes only this relation, never the object on the right.
  public void deleteRightObject(SuperObjectClientBeanDefinition def) throws Exception
  {
    delete(def);
  }
  public void copyRightObject(SuperObjectClientBeanDefinition def, SuperObjectClientBean newLeftObject) throws Exception
  {
    //Do not copy
  }
  // Marks audit entries for this relation as not for sync.
  public int makeAuditEntry()
  {
    return AuditUtil.ACTION_EXT_NOT_FOR_SYNC;
  }
}
