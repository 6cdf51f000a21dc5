/*
 * Builds access control lists: the constructor installs an ACL definition, each
 * addGranteeOrRevokee call appends one grant or revoke entry for a directory object and a named
 * permission bundle to that definition, and create then runs the base create inside its own
 * transaction. Entries therefore have to be added before create is called.
 */
package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.AccessControlEntryObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.PermissionBundleObjectClientBean;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;

public class AccessControlListObjectSessionFacade extends GlobalObjectSessionFacade
{
  private Long granteeId = null;
  private DirectoryGroupObjectClientBean grantee = null;
  private String granteePermissionBundle = null;

  public AccessControlListObjectSessionFacade(SessionController sessionController) throws Exception
  {
    super(sessionController);
    setGlobalObjectClientBeanDefinition(new AccessControlListObjectClientBeanDefinition(sessionController));
  }

  public GlobalObjectClientBean create() throws Exception
  {
    GlobalObjectClientBean poRet = null;
    RoiTransactionHandler rth = null;

    try
    {
      rth = getRoiTransactionHandler();
      beginTransaction(rth);

      // The base create result is cast to the ACL bean type; any other type raises a
      // ClassCastException inside the try and goes to the common exception handling.
      poRet = (AccessControlListObjectClientBean) super.create();

      // The handler returned here is the one the finally block passes to abortTransaction, so that
      // step sees the state after the commit; if an exception came first, it still gets the
      // handler from beginTransaction.
      rth = completeTransaction(rth);

    }
    catch(Exception e)
    {
      ExceptionUtils.handleException(e);
    }
    finally
    {
      rth = abortTransaction(rth);
    }

    return poRet;
  }

  public void addGranteeOrRevokee(Long newGranteeId, String newGranteePermissionBundle, boolean granted) throws Exception
  {
    // The id is resolved to a directory object by loading it from the session controller before
    // delegating.
    addGranteeOrRevokee(getGranteeFromId(newGranteeId), newGranteePermissionBundle , granted);
  }

  public void addGranteeOrRevokee(DirectoryObjectClientBean grantee, String permissionBundle, boolean granted) throws Exception
  {
    try{
      // One entry per call: it carries a single permission bundle looked up by name, and the
      // granted flag decides whether it grants or revokes.
      AccessControlEntryObjectClientBeanDefinition aced = new AccessControlEntryObjectClientBeanDefinition(sessionController);
      aced.setGrantee(grantee);

      PermissionBundleObjectClientBean pb = sessionController.getPermissionBundleByName(permissionBundle);
      aced.addPermissionBundle(pb);

      aced.setGranted(granted);
      ((AccessControlListObjectClientBeanDefinition)getGlobalObjectClientBeanDefinition()).addGranteeOrRevokeeAceDefinition(aced);

    }
    catch(Exception e)
    {
      ExceptionUtils.handleException(e);
    }
  }

  private DirectoryObjectClientBean getGranteeFromId(Long id) throws Exception
  {
    DirectoryObjectClientBean dObject = null;

    try{
        dObject = (DirectoryObjectClientBean)sessionController.getGlobalObjectById(id);
    }
    catch(Exception e)
    {
      ExceptionUtils.handleException(e);
    }

    return dObject;
  }

}
