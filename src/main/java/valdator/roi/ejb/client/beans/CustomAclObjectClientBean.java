/*
 * Client-side bean for a custom ACL object. Once this ACL is added as the right-hand object of a
 * relation, it records the left object's folder path under the role administration folder and then
 * starts an admin synchronization. It follows the same hook in DirectoryGroupObjectClientBean,
 * with a different base folder and system option name.
 */
package valdator.roi.ejb.client.beans;

import valdator.commons.cache.GenericCache;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.interfaces.adminsync.AdminSyncServiceCaller;

import java.io.Serializable;

public class CustomAclObjectClientBean extends AccessControlListObjectClientBean implements Serializable {

  public static final String  METADB_SYSTEM_OPTION = "AclMetaDbGroupPath";

  public static String CLASS_NAME = "CUSTOMACLOBJECT";

  @Override
  public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
    return new CustomAclObjectClientBeanDefinition(sessionController);
  }

  @Override
  public String getAreaName() throws Exception {
    return "RoleAdmin";
  }
  
  
  @Override
  public void executeAfterItemAdded(SessionController sessionController, GlobalObjectClientBean lo, GlobalObjectClientBean ro) throws Exception {
    // Runs only when this bean is itself the right-hand object. Ids are compared as long values,
    // not as object references.
    if (getId().longValue() == ro.getId().longValue()) {
      System.err.println("executeAfterItemAdded : " + ro.getName());
      FolderObjectClientBean baseFolder = (FolderObjectClientBean)sessionController.findGlobalObjectByPath("/valdator/roi/Administration/Role");
      if (baseFolder != null) { 
        String[] allPath = lo.getAllFolderPath(baseFolder.getId());
        if (allPath != null) {
          // Drops the first character of the first returned path, so "/x/y" becomes "x/y". The
          // update carries that path as a system option and asks for update callbacks.
          String myGroupPath = allPath[0].substring(1);
          System.err.println("executeAfterItemAdded myGroupPath : " + myGroupPath + ", baseFolderId =" + baseFolder.getId());
          CustomAclObjectClientBeanDefinition def = (CustomAclObjectClientBeanDefinition)ro.getNewDefinition(sessionController);
          def.setSystemOption(METADB_SYSTEM_OPTION, myGroupPath);
          def.setSystemOption("PerformUpdateCallbacks", "");
          ro.update(def);
        }
        
        
        GenericCache gc = null;
        String adminSyncKey = "noAdminSyncFor_" + ro.getId();
        gc = GenericCache.getInstance("AdminSyncGenericCache_" + sessionController.getSessionId(), 10000, 10000, 80000);
        // A key "noAdminSyncFor_<id>" in this session's cache suppresses the sync. The key is
        // checked only when the base folder exists.
        if (!gc.contains(adminSyncKey)) {
          AdminSyncServiceCaller assu = new AdminSyncServiceCaller();
          assu.syncObject(sessionController, ro, null, null, null, false, null, "executeAfterItemAdded");
        }
      }
    }
  }
  
  
}
