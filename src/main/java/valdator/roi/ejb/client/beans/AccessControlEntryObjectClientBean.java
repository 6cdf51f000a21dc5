/*
 * Read side of an access control entry: each getter fetches an attribute by its constant name and
 * converts it to a typed value or bean, resolving referenced objects through the bean's
 * sessionController. getNewDefinition hands back the matching definition type for building new
 * entries.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.common.utils.JavaUtil;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.Serializable;

@ObjDoc(
    groups = ObjDoc.Group.ADMINISTRATION,
    description = "Client Bean for the AccessControlEntryObject Class")
public class AccessControlEntryObjectClientBean extends InternalObjectClientBean implements
    Serializable {
  public static String CLASS_NAME = "ACCESSCONTROLENTRYOBJECT";
  public static String PERMISSIONBUNDLEOBJECTS_ATTRIBUTE = "PERMISSIONBUNDLEOBJECTS";
  public static String GRANTEE_ATTRIBUTE = "GRANTEE";
  public static String GRANTED_ATTRIBUTE = "GRANTED";
  public static String ACL_ATTRIBUTE = "ACL";

  @Override
  public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController)
      throws Exception {
    return new AccessControlEntryObjectClientBeanDefinition(sessionController);
  }

  @ObjDocAttribute("get the Grantee of this AccessControl Entry")
  public DirectoryObjectClientBean getGrantee() throws Exception {
    // The cast fails with ClassCastException if the stored grantee is not a
    // DirectoryObjectClientBean.
    return (DirectoryObjectClientBean) getAttribute(GRANTEE_ATTRIBUTE).getGlobalObjectClientBean(
        sessionController);
  }

  @ObjDocAttribute("return, if the actual User/Group is granted(true) or revoked(false)")
  public boolean getGranted() throws Exception {
    // Calls getBoolean on the stored GRANTED value; per the annotation, true grants and false
    // revokes.
    return getAttribute(GRANTED_ATTRIBUTE).getBoolean();
  }

  @ObjDocAttribute("return, if the actual User/Group is granted(true) or revoked(false)")
  public AccessControlListObjectClientBean getAcl() throws Exception {
    return (AccessControlListObjectClientBean) getAttribute(ACL_ATTRIBUTE)
        .getGlobalObjectClientBean(sessionController);
  }

  /**
   * Converts the generic array to a typed PermissionBundleObjectClientBean array by class name; if
   * conversion fails, the error goes to ExceptionUtils.handleException and null is returned
   * whenever that call does not throw.
   */
  public PermissionBundleObjectClientBean[] getPermissionBundleObjects() throws Exception {
    JavaUtil ju = new JavaUtil();
    InternalObjectClientBean[] iArr = getAttribute(PERMISSIONBUNDLEOBJECTS_ATTRIBUTE)
        .getInternalObjectClientBeanArray(sessionController);
    try {
      return (PermissionBundleObjectClientBean[]) ju.convertArray(iArr,
          PermissionBundleObjectClientBean.class.getName());
    } catch (Exception e) {
      ExceptionUtils.handleException(e);
    }
    return null;
  }
}
