/*
 * Reads the sync-point configuration under MAIN_MODULE_MANAGEMENT/ngosadminsync/control in the
 * metadata database and turns it into handler instances and per-object sync lists. Each sync point
 * is a property bundle name with Active, Class, SyncPathControl and NotSyncPathControl properties.
 * getSyncsForObject works out an object's path below the administration folder and matches it
 * against each active push handler's path prefixes. The administration folder is looked up on
 * first use and then kept for the life of the helper.
 */
package valdator.roi.interfaces.adminsync.helper;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.roi.common.beans.FolderDeleteRelationObjectUnDoBean;
import valdator.roi.common.utils.FolderDeleteRelationObjectUtils;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.UserManagerBean;
import valdator.roi.interfaces.adminsync.AdminSyncInterface;

import java.util.ArrayList;

public class AdminSyncHelper {

  private String adminOffset;

  /**
   * Filled by getAdminOffsetFolder; stays null until first use and is never reset.
   */
  private FolderObjectClientBean adminOffsetFolder = null;

  public AdminSyncHelper(String adminOffset) {
    this.adminOffset = adminOffset;
  }

  /**
   * Returns the active sync point names in the order the bundle lists them, or null when none is
   * configured, none is active or any error occurs, since the Throwable is only printed.
   */
  public String[] getAllSyncs(SessionController sessionController) throws Exception {
    String[] allSyncs = null;
    try {
      MetaDb metaDb = sessionController.getMetaDbInstance();
      String[] allSyncsTmp = metaDb.listSimplePropertyBundle("MAIN_MODULE_MANAGEMENT/ngosadminsync/control");
      if (allSyncsTmp != null && allSyncsTmp.length > 0) {
        ArrayList allSyncListTmp = new ArrayList();
        int syncPointsLen = allSyncsTmp.length;
        for (int i = 0; i < syncPointsLen; i++) {
          boolean active = isSyncPointActive(allSyncsTmp[i], metaDb);
          if (active) {
            allSyncListTmp.add(allSyncsTmp[i]);
          }
        }

        syncPointsLen = allSyncListTmp.size();
        if (syncPointsLen > 0) {
          allSyncs = new String[syncPointsLen];
          for (int i = 0; i < syncPointsLen; i++) {
            allSyncs[i] = (String) allSyncListTmp.get(i);
          }
        }
      }
    } catch (Throwable t) {
      t.printStackTrace(System.err);
    }
    return allSyncs;
  }

  /**
   * Like getAllSyncs, but also builds each active handler and keeps only those whose isFetchClass
   * is true; if building any handler fails, the whole result is null.
   */
  public String[] getAllFetchSyncs(SessionController sessionController) throws Exception {
    String[] allSyncs = null;
    try {
      MetaDb metaDb = sessionController.getMetaDbInstance();
      String[] allSyncsTmp = metaDb.listSimplePropertyBundle("MAIN_MODULE_MANAGEMENT/ngosadminsync/control");
      if (allSyncsTmp != null && allSyncsTmp.length > 0) {
        ArrayList allSyncListTmp = new ArrayList();
        int syncPointsLen = allSyncsTmp.length;
        for (int i = 0; i < syncPointsLen; i++) {
          boolean active = isSyncPointActive(allSyncsTmp[i], metaDb);
          if (active) {
            AdminSyncInterface interf = getClassFromSyncPoint(allSyncsTmp[i], metaDb);
            if (interf.isFetchClass()) {
              allSyncListTmp.add(allSyncsTmp[i]);
            }
          }
        }
        syncPointsLen = allSyncListTmp.size();
        if (syncPointsLen > 0) {
          allSyncs = new String[syncPointsLen];
          for (int i = 0; i < syncPointsLen; i++) {
            allSyncs[i] = (String) allSyncListTmp.get(i);
          }
        }
      }
    } catch (Throwable t) {
      t.printStackTrace(System.err);
    }
    return allSyncs;
  }

  /**
   * Returns the active push sync points whose path rules cover the object, as a list that is empty
   * rather than null when nothing matches or no path can be found.
   */
  public ArrayList getSyncsForObject(SessionController sessionController, Object bean, FolderObjectClientBean parentFolder, String oldName) throws Exception {
    ArrayList syncList = new ArrayList();
    MetaDb mdb = null;
    try {
      mdb = sessionController.getMetaDbInstance();
    } catch (MetaDbException e) {
      ExceptionUtils.handleException(e);
    }
    String[] allSyncs = getAllSyncs(sessionController);
    if (allSyncs != null) {
      GlobalObjectClientBean gocb = getGlobalObject(sessionController, bean, oldName);
      String myAdminPath = null;
      // With a parent folder given, the path is built from the parent's path plus the object's
      // name rather than from the object itself.
      if (parentFolder != null) {
        try {
          myAdminPath = parentFolder.getAnyFolderPath(getAdminOffsetFolder(sessionController).getId());
          myAdminPath = myAdminPath + "/" + gocb.getName();
        } catch (Exception e) {
        }
      } else {
        try {
          myAdminPath = gocb.getAnyFolderPath(getAdminOffsetFolder(sessionController).getId());
        } catch (Exception e) {
        }
        // If the object has no current path, it is looked up in its deletion undo record: start
        // folder path, then the recorded sub-path if non-empty, then the name.
        if (myAdminPath == null) {
          //could be deletion
          FolderDeleteRelationObjectUtils fdroUtil = new FolderDeleteRelationObjectUtils();
          FolderDeleteRelationObjectUnDoBean unDoBean = fdroUtil.getFolderDeleteRelationObjectUnDoBean(gocb);
          try {
            myAdminPath = unDoBean.getStartFolder().getAnyFolderPath(getAdminOffsetFolder(sessionController).getId());
          } catch (Exception e) {
          }
          if (myAdminPath != null) {
            if (unDoBean.getMyObjectFolderPath() != null && unDoBean.getMyObjectFolderPath().length() > 0) {
              myAdminPath = myAdminPath + unDoBean.getMyObjectFolderPath();
            }
            myAdminPath = myAdminPath + "/" + gocb.getName();
          }
        }
      }
      // Drops the first character, so "/Users/u1" is compared as "Users/u1"; a path of one
      // character or none is not matched at all.
      if (myAdminPath != null && myAdminPath.length() > 1) {
        myAdminPath = myAdminPath.substring(1);
        int len = allSyncs.length;
        for (int i = 0; i < len; i++) {
          AdminSyncInterface interf = getClassFromSyncPoint(allSyncs[i], mdb);
          // Fetch handlers never take part in per-object pushes, and a handler can refuse the
          // object through shouldSync.
          if (!interf.isFetchClass() && interf.shouldSync(allSyncs[i], bean)) {
            String[] syncPathControl = null;
            try {
              syncPathControl = mdb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/ngosadminsync/control/" + allSyncs[i] + "/SyncPathControl");
            } catch (Throwable e) {
            }
            String[] notSyncPathControl = null;
            try {
              notSyncPathControl = mdb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/ngosadminsync/control/" + allSyncs[i] + "/NotSyncPathControl");
            } catch (Throwable e) {
            }
            // A sync point without SyncPathControl matches no object. Matching is a
            // case-insensitive prefix test: with SyncPathControl "users" and NotSyncPathControl
            // "Users/Sales", the path "Users/Staff/u1" is synced but "Users/Sales/u1" is not.
            if (syncPathControl != null) {
              int lenS = syncPathControl.length;
              for (int k = 0; k < lenS; k++) {
                if (myAdminPath.toLowerCase().startsWith(syncPathControl[k].toLowerCase())) {
                  boolean doSync = true;
                  if (notSyncPathControl != null) {
                    int lenN = notSyncPathControl.length;
                    for (int n = 0; n < lenN; n++) {
                      // Empty exclusion entries are skipped because an empty prefix would match
                      // every path and block all syncing.
                      if (notSyncPathControl[n].length() > 0) {
                        if (myAdminPath.toLowerCase().startsWith(notSyncPathControl[n].toLowerCase())) {
                          doSync = false;
                          break;
                        }
                      }
                    }
                  }
                  if (doSync) {
                    syncList.add(allSyncs[i]);
                    // Stops after the first matching prefix, so each sync point is added at most
                    // once.
                    break;
                  }
                }
              }
            }
          }
        }
      }
    }
    return syncList;
  }

  /**
   * Resolves the object whose path is used. A global object is used as is. For a user manager bean
   * it is the directory user named by its user name, else its update-from name, else oldName.
   * Anything else gives null.
   */
  private GlobalObjectClientBean getGlobalObject(SessionController sessionController, Object bean, String oldName) throws Exception {
    if (bean instanceof GlobalObjectClientBean) {
      return (GlobalObjectClientBean) bean;
    }
    if (bean instanceof UserManagerBean) {
      String userName = ((UserManagerBean) bean).getUserName();
      if (userName == null) {
        userName = ((UserManagerBean) bean).getMakeUpdateFromUserName();
      }
      if (userName == null) {
        userName = oldName;
      }
      if (userName != null) {
        DirectoryUserObjectClientBean du = sessionController.getUserByName(userName);
        return du;
      }
    }
    return null;
  }

  public boolean isSyncPointActive(String syncPoint, MetaDb metaDb) throws Exception {
    boolean active = false;
    try {
      // Only the first value counts, and Boolean.parseBoolean accepts just "true" in any case; a
      // missing property or empty value array lands in the catch and leaves the point inactive.
      active = Boolean.parseBoolean(metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/ngosadminsync/control/" + syncPoint + "/Active")[0]);
    } catch (Throwable e) {
    }
    return active;
  }

  /**
   * Builds a new handler on every call and calls init with the admin path before returning it, so
   * callers always get an initialised handler.
   */
  public AdminSyncInterface getClassFromSyncPoint(String syncPoint, MetaDb metaDb) throws Exception{
    String className = null;
    try{
      className = getClassNameFromSyncPoint(syncPoint, metaDb);
    } catch (Exception e){
      throw e;
    }
    Class syncClass = Class.forName(className);
    AdminSyncInterface interf = (AdminSyncInterface)syncClass.newInstance();
    interf.init(adminOffset);
    return interf;
  }
  
  public String getClassNameFromSyncPoint(String syncPoint, MetaDb metaDb) throws Exception {
    String className = null;
    try {
      // Uses the first value of the sync point's Class property; lookup failures go to
      // ExceptionUtils.handleException.
      className = metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/ngosadminsync/control/" + syncPoint + "/Class")[0];
    } catch (Throwable t) {
      ExceptionUtils.handleException(t);
    }
    return className;
  }
  
  /**
   * Resolves the administration folder by path once and reuses the result on later calls.
   */
  public FolderObjectClientBean getAdminOffsetFolder(SessionController sessionController) throws Exception{
    if (adminOffsetFolder == null){
      adminOffsetFolder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath(adminOffset);
    }
    return adminOffsetFolder;
  }
  

}
