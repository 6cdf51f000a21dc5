/*
 * Keeps path-style relations between a left object and a right object consistent as they are
 * created and deleted. Before create, it stores a copy of the left object and the lowercased
 * right-object name on the definition, and runs a cycle check when the right object is a folder.
 * After create, it reloads the right object by id and, if it is a folder, runs the folder task
 * with the definition. Before delete, it runs a delete-time cycle check for folder targets and
 * queues invalidation of the left object's folder items. Each hook calls the parent hook last.
 */
package valdator.roi.ejb.callback;

import valdator.roi.common.FolderItemsChangedDeleted;
import valdator.roi.common.utils.CycleUtils;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FolderPathRelationObjectClientBean;
import valdator.roi.ejb.client.beans.FolderPathRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.FolderUtils;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.SessionController;

import java.sql.Connection;

public class FolderPathRelationObjectCallBack extends CustomFolderRelationObjectCallBack {

  public FolderPathRelationObjectCallBack() {
    super();
  }

  public void executeBeforeCreate(SessionController sessionController, SuperObjectClientBeanDefinition def) throws Exception {
    FolderPathRelationObjectClientBeanDefinition gDef = (FolderPathRelationObjectClientBeanDefinition) def;
    GlobalObjectClientBean leftObject = gDef.getLeftObject();
    GlobalObjectClientBean rightObject = gDef.getRightObject();
    gDef.setLeftObjectCopy(leftObject);

    // The right object's name is stored in lowercase, so "Reports" is kept as "reports".
    gDef.setRightObjectName(rightObject.getName().toLowerCase());

    // CYCLE-CHECK
    if (sessionController.isFolder(rightObject)) {
      RoiFileSystem rfs = new RoiFileSystem(sessionController);
      // The check runs before the parent hook, so any exception it raises stops the create before
      // the parent's work starts.
      rfs.doCycleCheck(leftObject, rightObject);
    }
    super.executeBeforeCreate(sessionController, def);
  }

  public void executeAfterCreate(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
    // The right object is read from the created bean's attribute rather than from the definition;
    // a missing attribute skips the folder task entirely.
    AttributeValue av = clientBean.getAttribute(FolderPathRelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE);

    if (av != null) {
      Long folderId = av.getLong();
      GlobalObjectClientBean object = null;

      object = sessionController.getGlobalObjectById(folderId);

      // Only folder objects get the folder task; other object types go straight to the parent
      // hook.
      if (object != null && object instanceof FolderObjectClientBean) {
        FolderUtils folderUtils = new FolderUtils(sessionController, (FolderObjectClientBean) object);
        folderUtils.performFolderTask(def, true);
      }
    }

    super.executeAfterCreate(sessionController, def, clientBean);
  }
  
  public void executeBeforeDelete(SessionController sessionController, SuperObjectClientBeanDefinition def,
      SuperObjectClientBean clientBean) throws Exception {

    FolderPathRelationObjectClientBean fpro = (FolderPathRelationObjectClientBean)clientBean;
    GlobalObjectClientBean ro = fpro.getRightObject();
    
    //do a cycle check
    if(sessionController.isFolder(ro)) {
      // The connection helper starts as null, so if construction fails the close in the finally
      // block throws, and the empty catch swallows that exception.
      ConnectionUtils cou = null;
      try {
        CycleUtils cu = new CycleUtils(sessionController);
        cou = new ConnectionUtils(sessionController);
        Connection conn = cou.getConnection();
        cu.deleteCycleCheck(conn, fpro.getLeftObject().getId(), fpro.getRightObject().getId());

      } catch (Exception e) {
        ExceptionUtils.handleException(e);
      } finally {
        try {
          cou.closeConnection();
        } catch (Exception e) {
        }
      }      
    }
    
    // Invalidation is keyed by the left object's id and is registered to take effect on commit
    // rather than at once.
    if(ro.supportsFolderItemsChangeDelete()) {
      FolderItemsChangedDeleted.invalidateOnCommit(fpro.getLeftObjectId(), null, false);
    }
    super.executeBeforeDelete(sessionController, def, clientBean);
  }


}
