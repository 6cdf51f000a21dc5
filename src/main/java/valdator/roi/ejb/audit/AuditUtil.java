/*
 * Static front for auditing. The class initializer tries to load an AuditHelperInterface
 * implementation by class name through reflection. Both createAuditEntry overloads forward to it
 * only when it loaded and auditing is enabled in RoiProperties; otherwise they return without
 * doing anything.
 */
package valdator.roi.ejb.audit;

import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.RoiProperties;

import java.util.Map;

public class AuditUtil {
  
  private final static AuditHelperInterface helper;
  /**
   * Read once when the class initializes, and nothing in this class changes it afterwards.
   */
  private static boolean enabled = RoiProperties.isAuditEnabled();  
    
  static {
    AuditHelperInterface myHelper = null;
    // Any exception leaves helper null, including a missing class, a failed instantiation or a
    // ClassCastException. Every audit call then becomes a no-op instead of class loading failing.
    try {
      myHelper = (AuditHelperInterface) Class.forName("valdator.agorumcoreaudit.ejb.common.AuditHelper").newInstance();
      System.out.println("AuditHelper loaded successfully");
    }
    catch (Exception e) {
      System.out.println("AuditHelper not found");
    }
    helper = myHelper;
  }

  /**
   * Codes for the action argument of createAuditEntry. The ACTION_EXT values form a separate group
   * that this class never reads.
   */
  public static int ACTION_CREATE = 1;
  public static int ACTION_UPDATE = 2;
  public static int ACTION_DELETE = 3;
  public static int ACTION_UUID_CHANGE = 4;
  public static int ACTION_AUDIT_ENTRY_DISABLED = 5;
  public static int ACTION_EXT_NOT_ENTRY = -1;
  public static int ACTION_EXT_NOT_FOR_SYNC = 1000;
  public static int ACTION_EXT_NORMAL = 0;
  
  public static void createAuditEntry(SuperObjectClientBean object, DirectoryUserObjectClientBean actionUser, int action, Map<Long, Map<String, Object>> attributes) throws Exception {
    if ((helper != null) && enabled) {
      helper.createAuditEntry(object, actionUser, action, attributes);
    }
  }

  public static void createAuditEntry(SuperObjectClientBean object,
      DirectoryUserObjectClientBean actionUser, int action, Map<Long, Map<String, Object>> attributes, String uuid) throws Exception {
    if ((helper != null) && enabled) {
      helper.createAuditEntry(object, actionUser, action, attributes, uuid);
    }
  }
}
