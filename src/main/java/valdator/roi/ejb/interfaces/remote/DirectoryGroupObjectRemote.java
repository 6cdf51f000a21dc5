package valdator.roi.ejb.interfaces.remote;

import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Set;

/**
 * This interface defines the methods for the "Directory" groupobject.
 */
public interface DirectoryGroupObjectRemote extends DirectoryObjectRemote {

  /**
   * This method return all members of a group with the objectTypes.
   */
  public DirectoryObjectClientBean[] getAllMembers(SessionController sc,
      DirectoryGroupObjectClientBean abean, Hashtable objectTypes)
      throws RemoteException, Exception;

  /**
   * This method return all user members of a group with the objectTypes.
   */
  public DirectoryObjectClientBean[] getAllUserMembers(
      SessionController sc, DirectoryGroupObjectClientBean abean, Hashtable objectTypes)
      throws RemoteException, Exception;

  /**
   * This method returns all directly assigned group members
   * and all directly assigned user members of this group.
   */
  public DirectoryObjectClientBean[] getDirectMembers(SessionController sc,
      DirectoryGroupObjectClientBean abean)
      throws RemoteException, Exception;

  /**
   * This method returns all direct groups of this group.
   */
  public DirectoryGroupObjectClientBean[] getParentGroups(SessionController sc,
      DirectoryGroupObjectClientBean abean)
      throws RemoteException, Exception;

  /**
   * This method returns all directly assigned group members.
   */
  public DirectoryGroupObjectClientBean[] getDirectGroupMembers(SessionController sc,
      DirectoryGroupObjectClientBean abean)
      throws RemoteException, Exception;

  /**
   * This method returns all directly assigned user members.
   */
  public DirectoryUserObjectClientBean[] getDirectUserMembers(SessionController sc,
      DirectoryGroupObjectClientBean abean)
      throws RemoteException, Exception;

  /**
   * This method checks if the given member is a direct member of the given group.
   */
  public boolean isDirectMember(
      SessionController sc,
      DirectoryGroupObjectClientBean groupBean,
      DirectoryObjectClientBean memberBean)
      throws RemoteException, Exception;

  /**
   * This method returns a list of all user objectIds that are directly assigned to the given groupObjectId.
   */
  public Set<Long> getAllUserMembersDirect(SessionController sessionController, Long groupObjectId)
      throws RemoteException, Exception;

}
