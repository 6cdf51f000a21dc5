/*
 * Routes administration changes and sync runs to the sync-point handlers configured in the
 * metadata database. For each request it asks AdminSyncHelper which sync points apply, gets a
 * freshly initialised handler for each one and calls the matching handler method in list order.
 * The helper is built once in the constructor, so its cached admin folder lookup is shared by all
 * calls on one caller. The bulk sync and fetch methods rethrow any Exception but only print other
 * Throwables such as Errors, which then return normally.
 */
package valdator.roi.interfaces.adminsync;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.messaging.common.MessageUtils;
import valdator.roi.interfaces.adminsync.helper.AdminSyncHelper;

import java.util.ArrayList;
import java.util.Hashtable;

public class AdminSyncServiceCaller{
 
  /**
   * Path of the administration root folder; it is passed to the helper and, through init, to every
   * handler, and sync-path rules are matched relative to it.
   */
  private String adminOffset = "/valdator/roi/Administration";
  
  private AdminSyncHelper asHelper = null;
  
  public AdminSyncServiceCaller() {
    asHelper = new AdminSyncHelper(adminOffset);
  }

  /**
   * Uses one fixed handler class instead of a configured sync point, so no Active flag or path
   * rule is checked; if the class is missing, Class.forName throws.
   */
  public void syncFromXml(SessionController sessionController, String xml) throws Exception{
    Class syncClass = Class.forName("valdator.ngosadminsync.ejb.common.NgOsAdminSyncServiceUtils");
    AdminSyncInterface interf = (AdminSyncInterface)syncClass.newInstance();
    interf.init(adminOffset);
    interf.syncFromXml(sessionController, xml);
  }

  public void syncObject(SessionController sessionController, Object bean, FolderObjectClientBean parentFolder, String currentName, String oldName, boolean delete, Hashtable allSystemOptions, String methodeName) throws Exception{
    // A null callerId means no sync point is skipped.
    syncObject(sessionController, bean, parentFolder, currentName, oldName, delete, allSystemOptions, methodeName, null);
  }

  /**
   * Pushes one object change to every sync point whose path rules match the object; a failure in
   * any handler stops the loop and propagates.
   */
  public void syncObject(SessionController sessionController, Object bean, FolderObjectClientBean parentFolder, String currentName, String oldName, boolean delete, Hashtable allSystemOptions, String methodeName, String callerId) throws Exception{
    ArrayList syncList = asHelper.getSyncsForObject(sessionController, bean, parentFolder, oldName);
    if (syncList != null){
      MetaDb metaDb = null;
      try{
        metaDb = sessionController.getMetaDbInstance();
      } catch (Throwable t){
        // A failed metadata lookup is only printed; metaDb then stays null and is still handed to
        // the helper for each sync point.
        t.printStackTrace(System.err);
      }
      int len = syncList.size();
      for (int i = 0; i < len; i++){
        String syncPoint = (String)syncList.get(i);
        // Skips the sync point that started this call, so a change made by its own password fetch
        // is not pushed back to it; e.g. callerId "DSAdminSyncPasswordFetch||SP1" skips sync point
        // "SP1" but not "SP2".
        if (callerId == null || !callerId.equals("DSAdminSyncPasswordFetch||"+syncPoint)){
          AdminSyncInterface interf = asHelper.getClassFromSyncPoint(syncPoint, metaDb);
          interf.createSyncObject(sessionController, bean, syncPoint, currentName, oldName, delete, allSystemOptions, methodeName);
        }
      }
    }
  }
  
  /**
   * Runs a full sync for one named sync point; its Active flag is not checked here.
   */
  public void syncAllObjects(SessionController sessionController, String syncPoint) throws Exception{
    try{
      MetaDb metaDb = sessionController.getMetaDbInstance();
      AdminSyncInterface interf = asHelper.getClassFromSyncPoint(syncPoint, metaDb);
      if (interf != null){
        interf.syncAllObjects(sessionController, syncPoint);
      }
    } catch (Throwable e){
      if (e instanceof Exception){
        throw (Exception)e;
      } else {
        e.printStackTrace(System.err);
      }
    }
  }
  
  /**
   * Pushes to every active sync point, fetch handlers included, since getAllSyncs does not filter
   * by isFetchClass; null or empty names are skipped.
   */
  public void syncToServer(SessionController sessionController)  throws Exception{
    try{
      MetaDb metaDb = sessionController.getMetaDbInstance();
      String[] allSyncs = asHelper.getAllSyncs(sessionController);
      if (allSyncs != null){
        int len = allSyncs.length;
        for (int i = 0; i < len; i++){
          if (allSyncs[i] != null && allSyncs[i].length() > 0){
            AdminSyncInterface interf = asHelper.getClassFromSyncPoint(allSyncs[i], metaDb);
            interf.syncToServer(sessionController, allSyncs[i]);
            // The notification is sent only after the handler's push returned, and any error from
            // it is dropped so the remaining sync points still run.
            try{
              MessageUtils mu = new MessageUtils();
              mu.sendCloudEvent(allSyncs[i],  sessionController.getLoginUserId(), "EVENT_OBJECT_ADMINSYNC", "AdminSync synced", (long)1, "AdminSync: "+allSyncs[i]);
            } catch (Exception e){
            }
          }
        }
      }
    } catch (Throwable e){
      if (e instanceof Exception){
        throw (Exception)e;
      } else {
        e.printStackTrace(System.err);
      }
    }
  }
  
  /**
   * Only active sync points whose handler reports isFetchClass are fetched; a null list from the
   * helper means none was found or listing failed.
   */
  public void fetchFromServers(SessionController sessionController)  throws Exception{
    try{
      MetaDb metaDb = sessionController.getMetaDbInstance();
      String[] allFetchSyncs = asHelper.getAllFetchSyncs(sessionController);
      if (allFetchSyncs != null){
        int len = allFetchSyncs.length;
        for (int i = 0; i < len; i++){
          if (allFetchSyncs[i] != null && allFetchSyncs[i].length() > 0){
            AdminSyncInterface interf = asHelper.getClassFromSyncPoint(allFetchSyncs[i], metaDb);
            interf.fetchFromServer(sessionController, allFetchSyncs[i]);
          }
        }
      }
    } catch (Throwable e){
      if (e instanceof Exception){
        throw (Exception)e;
      } else {
        e.printStackTrace(System.err);
      }
    }
  }
  
  /**
   * Fetches from one named sync point without checking its Active flag or whether it is a fetch
   * handler.
   */
  public void fetchFromServer(SessionController sessionController, String syncPoint)  throws Exception{
    try{
        MetaDb metaDb = sessionController.getMetaDbInstance();
            AdminSyncInterface interf = asHelper.getClassFromSyncPoint(syncPoint, metaDb);
            if (interf != null){
              interf.fetchFromServer(sessionController, syncPoint);
              }
      } catch (Throwable e){
      if (e instanceof Exception){
        throw (Exception)e;
      } else {
        e.printStackTrace(System.err);
      }
    }
  }
  
  /**
   * Fetches passwords from every active sync point listed by getAllSyncs, in configured order.
   */
  public void fetchPassWordsFromServer(SessionController sessionController)  throws Exception{
    try{
      MetaDb metaDb = sessionController.getMetaDbInstance();
      String[] allSyncs = asHelper.getAllSyncs(sessionController);
      if (allSyncs != null){
        int len = allSyncs.length;
        for (int i = 0; i < len; i++){
          if (allSyncs[i] != null && allSyncs[i].length() > 0){
            AdminSyncInterface interf = asHelper.getClassFromSyncPoint(allSyncs[i], metaDb);
            interf.fetchPassWordsFromServer(sessionController, allSyncs[i]);
          }
        }
      }
    } catch (Throwable e){
      if (e instanceof Exception){
        throw (Exception)e;
      } else {
        e.printStackTrace(System.err);
      }
    }
  }

  
  public boolean checkPassWordValidity(SessionController sessionController, String passWord, DirectoryUserObjectClientBean user, String userName, FolderObjectClientBean parentFolder) throws Exception{
    return checkPassWordValidity(sessionController, passWord, user, userName, parentFolder, null);
  }

  
  /**
   * Asks each matching sync point in turn and returns false at the first one that rejects the
   * password; with no matching sync point the result stays true. Because getSyncsForObject drops
   * fetch handlers, only pushing handlers are asked.
   */
  public boolean checkPassWordValidity(SessionController sessionController, String passWord, DirectoryUserObjectClientBean user, String userName, FolderObjectClientBean parentFolder, String callerId) throws Exception{
    boolean isValid = true;
    ArrayList syncList = asHelper.getSyncsForObject(sessionController, user, parentFolder, null);
    if (syncList != null){
      MetaDb metaDb = null;
      try{
        metaDb = sessionController.getMetaDbInstance();
      } catch (Throwable t){
        t.printStackTrace(System.err);
      }
      int len = syncList.size();
      for (int i = 0; i < len; i++){
        String syncPoint = (String)syncList.get(i);
        if (callerId == null || !callerId.equals("DSAdminSyncPasswordFetch||"+syncPoint)){
          AdminSyncInterface interf = asHelper.getClassFromSyncPoint(syncPoint, metaDb);
          isValid = interf.checkPassWordValidity(sessionController, syncPoint, passWord, user, userName, parentFolder);
          if (!isValid){
            return isValid;
          }
        }
      } 
    }
    return isValid;
  }
  
  /**
   * Lets callers reuse this helper, and so its cached admin folder, instead of building a new one.
   */
  public AdminSyncHelper getHelperClass(){
    return asHelper;
  }

}
