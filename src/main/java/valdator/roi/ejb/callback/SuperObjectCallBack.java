/*
 * Base lifecycle hooks for create, update, delete, copy, item add and remove, relation delete,
 * recycling, undelete and ACL inheritance. Every hook here is an empty no-op except
 * executeBeforeDelete, which writes a delete audit entry, so subclasses override only the events
 * they care about. Two helpers work on a definition's system options: isDeleted looks an object up
 * in the IsDeleted table, and leaveSystemOption passes options from one definition on to another.
 */
package valdator.roi.ejb.callback;

import valdator.roi.ejb.audit.AuditUtil;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.util.Hashtable;

public class SuperObjectCallBack {

  public void executeBeforeCreate(SessionController sessionController,
      SuperObjectClientBeanDefinition bean) throws Exception {
  }

  public void executeAfterCreate(SessionController sessionController,
      SuperObjectClientBeanDefinition bean, SuperObjectClientBean super_bean) throws Exception {
  }

  /**
   * Overrides that don't call super skip the audit entry, since this is the only place in this
   * class where the delete action is recorded.
   */
  public void executeBeforeDelete(SessionController sessionController,
      SuperObjectClientBeanDefinition bean, SuperObjectClientBean super_bean) throws Exception {
    AuditUtil.createAuditEntry(super_bean, sessionController.getLoginUser(), AuditUtil.ACTION_DELETE, null);
  }

  public void executeBeforeUpdate(SessionController sessionController,
      SuperObjectClientBeanDefinition bean, SuperObjectClientBean super_bean) throws Exception {
  }

  public void executeAfterUpdate(SessionController sessionController,
      SuperObjectClientBeanDefinition bean, SuperObjectClientBean super_bean) throws Exception {
  }

  public void executeBeforeCopy(SessionController sessionController,
      SuperObjectClientBeanDefinition bean, SuperObjectClientBean super_bean) throws Exception {
  }

  public void executeAfterCopy(SessionController sessionController,
      SuperObjectClientBeanDefinition bean, SuperObjectClientBean sourceSuper_Bean,
      SuperObjectClientBean destinationSuper_Bean) throws Exception {
  }

  public void executeBeforeAddItem(SessionController sessionController,
      SuperObjectClientBeanDefinition bean, SuperObjectClientBeanDefinition rbean,
      SuperObjectClientBean leftobjectBean, SuperObjectClientBean rightobjectBean) throws Exception {
  }

  public void executeAfterAddItem(SessionController sessionController,
      SuperObjectClientBeanDefinition bean, SuperObjectClientBean leftobjectBean,
      SuperObjectClientBean rightobjectBean) throws Exception {
  }

  /**
   * Returns true only when def is non-null, holds an IsDeleted Hashtable, and that table contains
   * the object's key; only key presence counts, the values are never read. A null def or a missing
   * table gives false, and socb is dereferenced only once the table exists.
   */
  public boolean isDeleted(SuperObjectClientBeanDefinition def, SuperObjectClientBean socb)
      throws Exception {
    boolean bRet = false;
    if (def != null) {
      Hashtable isDeleted = (Hashtable) def.getSystemOption("IsDeleted");
      if (isDeleted != null) {
        // Key is the id and the class id joined by one space, e.g. id 42 with class id 7 gives "42
        // 7", so the table must be filled in the same format.
        String key = socb.getId() + " " + socb.getClassId();
        if (isDeleted.containsKey(key)) {
          System.err.println("isDeleted : " + key);
          bRet = true;
        }
      }
    }
    return bRet;
  }

  /**
   * Carries all system options from source to destination but drops the three delete-related ones;
   * does nothing if either argument is null.
   */
  public void leaveSystemOption(SuperObjectClientBeanDefinition source,
      SuperObjectClientBeanDefinition destination) throws Exception {
    if (source != null && destination != null) {
      destination.setAllSystemOption(source.getAllSystemOption());
      // These resets must follow the bulk copy, which would otherwise bring the source's delete
      // settings back onto the destination.
      destination.setSystemOption("parentFolderOfDeleteObject", null);
      destination.setSystemOption("doNotDeleteObject", null);
      destination.setSystemOption("deleteAllReferencesFromThisObject", null);
    }

  }

  public void executeBeforeLeaveAcl(SessionController sessionController, SuperObjectClientBean bean,
      SuperObjectClientBeanDefinition inheritFromDefinition,
      AccessControlListObjectClientBean acl) throws Exception {
  }

  public void executeBeforeRemoveItem(SessionController sessionController,
      SuperObjectClientBeanDefinition bean, SuperObjectClientBean leftobjectBean,
      SuperObjectClientBean rightobjectBean) throws Exception {
  }

  public void executeAfterRemoveItem(SessionController sessionController,
      SuperObjectClientBeanDefinition bean, SuperObjectClientBean leftobjectBean,
      String rightObjectClassName) throws Exception {
  }

  public void executeBeforeDeleteRelation(SessionController sessionController,
      SuperObjectClientBeanDefinition bean, GlobalObjectClientBean leftObject,
      GlobalObjectClientBean rightObject) throws Exception {
  }

  public void executeAfterDeleteRelation(SessionController sessionController,
      SuperObjectClientBeanDefinition bean, GlobalObjectClientBean leftObject,
      GlobalObjectClientBean rightObject) throws Exception {
  }

  public void executeAfterDeleteToRecycling(SessionController sessionController,
      SuperObjectClientBeanDefinition bean, SuperObjectClientBean super_bean) throws Exception {
  }

  public void executeBeforeDeleteToRecycling(SessionController sessionController,
      SuperObjectClientBeanDefinition bean, SuperObjectClientBean super_bean) throws Exception {
  }

  public void executeAfterUndelete(SessionController sessionController,
      SuperObjectClientBeanDefinition bean, SuperObjectClientBean super_bean) throws Exception {
  }

  public void executeBeforeUndelete(SessionController sessionController,
      SuperObjectClientBeanDefinition bean, SuperObjectClientBean super_bean) throws Exception {
  }
}
