package valdator.roi.ejb.interfaces.remote;

import valdator.roi.ejb.client.beans.AccessControlEntryObjectClientBean;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.rmi.RemoteException;

/**
 * This interface defines the methods for the "AccessControlList" object.
 */
public interface AccessControlListObjectRemote extends GlobalObjectRemote {

  /**
   * This method removes one entry from the access control list.
   */
  public void removeAccessControlEntryObject(
      SessionController sc, AccessControlListObjectClientBean acl,
      AccessControlEntryObjectClientBean ace)
      throws RemoteException, Exception;

  /**
   * This method removes all entries from the access control list.
   */
  public void removeAllAccessControlEntryObject(
      SessionController sc, AccessControlListObjectClientBean acl)
      throws RemoteException, Exception;

  /**
   * This method returns all entries of the access control list.
   */
  public AccessControlEntryObjectClientBean[] getAccessControlEntries(
      SessionController sc, AccessControlListObjectClientBean acl)
      throws RemoteException, Exception;

  /**
   * This method returns the entries of the access control list for the given grantee.
   */
  public AccessControlEntryObjectClientBean[] getAccessControlEntries(
      SessionController sc, AccessControlListObjectClientBean acl,
      DirectoryObjectClientBean grantee)
      throws RemoteException, Exception;

}
