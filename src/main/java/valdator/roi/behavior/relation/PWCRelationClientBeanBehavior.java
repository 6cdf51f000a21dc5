/*
 * Client-bean behavior for "PrivateWorkingCopy" relations. Its empty overrides stop ACLs and scope
 * ACLs from being passed down to sub objects and stop the right object from being copied, and it
 * reports the relation as connected.
 */
package valdator.roi.behavior.relation;

import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;

public class PWCRelationClientBeanBehavior
    extends valdator.roi.ejb.client.beans.GenericRelationObjectClientBean.Behavior {
  public final static String RELATION_TYPE = "PrivateWorkingCopy";

  @Override
  public void leaveAclToSubObjects(AccessControlListObjectClientBean acl,
      GlobalObjectClientBeanDefinition def) throws Exception {
    // Leave right object alone
  }

  @Override
  public void leaveScopeAclsToSubObjects(GlobalObjectClientBeanDefinition def) throws Exception {
    // Leave it alone
  }

  /**
   * The empty body means a new left object gets no copy of the right object.
   */
  @Override
  public void copyRightObject(SuperObjectClientBeanDefinition def, SuperObjectClientBean newLeftObject) throws Exception {
  }

  @Override
  public boolean isConnectedObject() throws Exception {
    return true;
  }
}
