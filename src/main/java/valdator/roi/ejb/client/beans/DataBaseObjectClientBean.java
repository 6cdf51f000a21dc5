/*
 * Client bean for a database object that exposes its NAME attribute and opts out of audit entries
 * by returning AuditUtil.ACTION_EXT_NOT_ENTRY. Its getNewDefinition returns no definition object.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.audit.AuditUtil;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

public class DataBaseObjectClientBean  extends SuperObjectClientBean implements Serializable {

  public static String CLASS_NAME = "DATABASEOBJECT";

  public static String NAME_ATTRIBUTE = "NAME";
  public static String ACTIVE_ATTRIBUTE = "ACTIVE";

  @Override
  public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
    return null;
  }

  public String getName() throws Exception {
    return getAttribute(NAME_ATTRIBUTE).getString();
  }

  @Override
  public int makeAuditEntry() {
    return AuditUtil.ACTION_EXT_NOT_ENTRY;
  }
}
