/*
 * Links an object to a note; NoteObjectClientBean uses it to find the object a note belongs to.
 * Copying the left object does not copy the note, and the relation takes no ACL of its own, but an
 * ACL and scope ACLs given to sub objects are handed on.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.callback.GlobalObjectCallBack;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

public class NoteRelationObjectClientBean extends AllocationRelationObjectClientBean
    implements Serializable
{

  /**
   * Name of the ROI Class NoteRelationObject.
   */
  public static String CLASS_NAME = "NOTERELATIONOBJECT";

  @Override
  public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController)
      throws Exception
  {
    return new NoteRelationObjectClientBeanDefinition(sessionController);
  }

  @Override
  public void copyRightObject(SuperObjectClientBeanDefinition def,
      SuperObjectClientBean newLeftObject) throws Exception
  {
    // the note (right object) is not copied along
  }

  @Override
  public void leaveAclToSubObjects(AccessControlListObjectClientBean acl,
      GlobalObjectClientBeanDefinition srcDef) throws Exception
  {
    // Hands the ACL to the sub objects through setSubObjectAcl, which also uses the source
    // definition.
    setSubObjectAcl(acl, srcDef);
  }

  @Override
  public void leaveScopeAclsToSubObjects(GlobalObjectClientBeanDefinition srcDef) throws Exception
  {
    // Scope ACLs are applied to the right object, the note, before the base class does its own
    // part.
    GlobalObjectCallBack.scopeAcls(getSessionController(), getRightObject(), srcDef);
    super.leaveScopeAclsToSubObjects(srcDef);
  }

  @Override
  public void leaveAcl(AccessControlListObjectClientBean acl,
      SuperObjectClientBeanDefinition srcDef) throws Exception
  {
    // allocation has no direct acl
  }

}
