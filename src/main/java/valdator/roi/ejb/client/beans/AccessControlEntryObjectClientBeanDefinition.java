/*
 * Builds a new access control entry: setGrantee, setGranted and setAcl write attributes at once,
 * while permission bundles are buffered in a Vector and written only by resolvePermissionBundles.
 * That call must therefore come after the last add, since bundles added after the last resolve are
 * not in the attribute.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;
import java.util.Vector;

/**
 * This Definition bean to create a new AccessControlEntry in roi
 * 
 * 
 */

public class AccessControlEntryObjectClientBeanDefinition extends
    InternalObjectClientBeanDefinition implements Serializable {



  /**
   * The buffer is not cleared after resolving, so a second resolve writes every bundle again, old
   * and new; duplicates are kept.
   */
  private Vector permissionBundles = new Vector();

  public AccessControlEntryObjectClientBeanDefinition(SessionController sessionController)
      throws Exception {
    super(sessionController, AccessControlEntryObjectClientBean.CLASS_NAME);
  }

  /**
   * Lets callers give another class name instead of ACCESSCONTROLENTRYOBJECT.
   */
  public AccessControlEntryObjectClientBeanDefinition(SessionController sessionController,
      String className) throws Exception {
    super(sessionController, className);
  }

  public void addPermissionBundle(PermissionBundleObjectClientBean pb) throws Exception {
    permissionBundles.addElement(pb);
  }

  /**
   * A null array is ignored; null elements are appended as they are.
   */
  public void addPermissionBundles(PermissionBundleObjectClientBean[] pb) throws Exception {
    if (pb != null) {
      int len = pb.length;
      for (int i = 0; i < len; i++) {
        permissionBundles.addElement(pb[i]);
      }
    }
  }

  public void resolvePermissionBundles() throws Exception {


    int len = permissionBundles.size();
    // With no bundles buffered, the attribute is left untouched rather than set to an empty array.
    if (len > 0) {
      PermissionBundleObjectClientBean[] pbArr =
          new PermissionBundleObjectClientBean[len];
      for (int i = 0; i < len; i++) {
        pbArr[i] = (PermissionBundleObjectClientBean) permissionBundles.elementAt(i);
      }
      setAttribute(AccessControlEntryObjectClientBean.PERMISSIONBUNDLEOBJECTS_ATTRIBUTE,
          AttributeValue.newAttributeValueObject(pbArr));
    }



  }

  public void setGrantee(DirectoryObjectClientBean grantee) throws Exception {
    setAttribute(AccessControlEntryObjectClientBean.GRANTEE_ATTRIBUTE,
        AttributeValue.newAttributeValueObject(grantee));
  }

  public void setGranted(boolean granted) throws Exception {
    setAttribute(AccessControlEntryObjectClientBean.GRANTED_ATTRIBUTE,
        AttributeValue.newAttributeValueObject(Boolean.valueOf(granted)));
  }

  public void setAcl(AccessControlListObjectClientBean acl) throws Exception {
    setAttribute(AccessControlEntryObjectClientBean.ACL_ATTRIBUTE,
        AttributeValue.newAttributeValueObject(acl));
  }


}
