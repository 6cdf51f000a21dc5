/*
 * Reads integer transaction timeouts from the Transaction properties bundle, falling back to a
 * fixed default per key. The bundle is reloaded lazily on a read when its reload time has passed,
 * and a missing bundle or missing key yields the default.
 */
package valdator.roi.ejb.common;

import valdator.commons.utils.ReloadablePropertyResourceBundle;

import java.util.MissingResourceException;

public class TransactionProperties {

  private static ReloadablePropertyResourceBundle property = null;
  private static long lastLoadTime = 0;
  /**
   * Reload interval in milliseconds: 1000 * 20 = 20000, so the bundle is fetched at most once per
   * 20 seconds.
   */
  private static final long timerOffset = (1000 * 20);
  
  private static void init() {
    long currentTime = System.currentTimeMillis();
    // lastLoadTime holds the earliest time of the next load; the first call always loads since it
    // starts at 0.
    if (lastLoadTime < currentTime) {
      lastLoadTime = (currentTime + timerOffset);
      try {
        property = (ReloadablePropertyResourceBundle)ReloadablePropertyResourceBundle.getResourceBundle("valdator.roi.properties.Transaction");
      }
      catch (Exception e) {
        // A failed load leaves property null, so every getter returns its default until the next
        // attempt 20 seconds later.
        property = null;
      }
    }
  }
  
  public static int getDefaultTransactionTimeout() {
    return getValueWithDefault("valdator.roi.system.transaction.DefaultTransactionTimeout", 3600);
  }
  
  public static int getAutoupdateTransactionTimeout() {
    return getValueWithDefault("valdator.roi.system.transaction.AutoupdateTransactionTimeout", 0);
  }

  public static int getBuildIndexTransactionTimeout() {
    return getValueWithDefault("valdator.roi.system.transaction.BuildIndexTransactionTimeout", 0);
  }
  
  public static int getBuildPreviewTransactionTimeout() {
    return getValueWithDefault("valdator.roi.system.transaction.BuildPreviewTransactionTimeout", 0);
  }
  
  public static int getFTPTransactionTimeout() {
    return getValueWithDefault("valdator.roi.system.transaction.FTPTransactionTimeout", 0);
  }
  
  public static int getWebDAVTransactionTimeout() {
    return getValueWithDefault("valdator.roi.system.transaction.WebDAVTransactionTimeout", 0);
  }
  
  public static int getIMAPTransactionTimeout() {
    return getValueWithDefault("valdator.roi.system.transaction.IMAPTransactionTimeout", 300);
  }
  
  public static int getSyncTransactionTimeout() {
    // Default is 6*60*60 = 21600.
    return getValueWithDefault("valdator.roi.system.transaction.SyncTransactionTimeout", 6*60*60);
  }
  
  public static int getAdminSyncTransactionTimeout() {
    return getValueWithDefault("valdator.roi.system.transaction.AdminSyncTransactionTimeout", 0);
  }
  
  public static int getDeleteTransactionTimeout() {
    return getValueWithDefault("valdator.roi.system.transaction.DeleteTransactionTimeout", 0);
  }
  
  public static int getTimePhasedActionTransactionTimeout() {
    return getValueWithDefault("valdator.roi.system.transaction.TimePhasedActionTransactionTimeout", 0);
  } 
  
  public static int getWorkflowTransactionTimeout() {
    return getValueWithDefault("valdator.roi.system.transaction.WorkflowTransactionTimeout", 0);
  } 
  
  /**
   * Example: if the key is absent, getString throws MissingResourceException and def is returned,
   * such as 300 for the IMAP timeout.
   */
  private static int getValueWithDefault(String key, int def) {
    init();
    if (property == null) {
      return def;
    }
    else {
      try {
        return Integer.parseInt(property.getString(key));
      }
      catch (MissingResourceException e) {
        return def;
      } 
    }
  }
}
