/*
 * Links a note to one of its recipients; NoteObjectClientBean reads these links through
 * getRecipients. Deleting the right side deletes only this relation, copying the note does not
 * copy the recipient, and all three ACL hooks do nothing, so no ACL reaches the recipient through
 * this link.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

public class NoteRecipientRelationObjectClientBean extends AllocationRelationObjectClientBean
{

  private static final long serialVersionUID = 1L;

  /**
   * Name of the ROI Class NoteRecipientRelationObject.
   */
  public static String CLASS_NAME = "NOTERECIPIENTRELATIONOBJECT";

  @Override
  public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController)
      throws Exception
  {
    return new NoteRecipientRelationObjectClientBeanDefinition(sessionController);
  }

  @Override
  public void deleteRightObject(SuperObjectClientBeanDefinition def) throws Exception
  {
    // Deletes this relation itself rather than the recipient on the right, so the recipient object
    // outlives its removal from the note.
    delete(def);
  }

  @Override
  public void copyRightObject(SuperObjectClientBeanDefinition def,
      SuperObjectClientBean newLeftObject) throws Exception
  {
    // the right object is not copied
  }

  @Override
  public void leaveAcl(AccessControlListObjectClientBean acl,
      SuperObjectClientBeanDefinition srcDef) throws Exception
  {
    // intentionally empty
  }

  @Override
  public void leaveAclToSubObjects(AccessControlListObjectClientBean acl,
      GlobalObjectClientBeanDefinition srcDef) throws Exception
  {
    // intentionally empty
  }

  @Override
  public void leaveScopeAclsToSubObjects(GlobalObjectClientBeanDefinition srcDef) throws Exception
  {
    // intentionally empty
  }

}
