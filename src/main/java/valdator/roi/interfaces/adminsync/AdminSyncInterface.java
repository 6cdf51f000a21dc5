/*
 * Defines the contract for sync-point handlers, which callers create by class name and always pass
 * through init with the administration folder path before any other call. isFetchClass splits
 * handlers into two groups. Those returning true are used only to fetch from servers. The rest
 * receive per-object pushes, filtered further by shouldSync.
 */
package valdator.roi.interfaces.adminsync;

import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.util.Hashtable;

public interface AdminSyncInterface {
  
  public void init(String adminOffset);
  
  public void syncFromXml(SessionController sessionController, String fileName) throws Exception;

  public void createSyncObject(SessionController sessionController, Object bean, String syncPoint, String currentName, String oldName, boolean delete, Hashtable<String,String> allSystemOptions, String methodeName) throws Exception;

  public void syncAllObjects(SessionController sessionController, String syncPoint) throws Exception;

  public void syncToServer(SessionController sessionController, String syncPoint) throws Exception;
  
  public void fetchFromServer(SessionController sessionController, String syncPoint) throws Exception;

  public void fetchPassWordsFromServer(SessionController sessionController, String syncPoint)  throws Exception;
  
  /**
   * Returning false makes the caller stop at once and report the password as invalid, without
   * asking any further sync point.
   */
  public boolean checkPassWordValidity(SessionController sessionController, String syncPoint, String passWord, DirectoryUserObjectClientBean user, String userName, FolderObjectClientBean parentFolder) throws Exception;
  
  public boolean isFetchClass();
  
  public boolean shouldSync(String syncPoint, Object bean);
  
}
