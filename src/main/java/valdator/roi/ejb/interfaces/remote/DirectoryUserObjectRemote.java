package valdator.roi.ejb.interfaces.remote;

import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.EmailUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.InfoUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.PrimaryUserProfileObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.rmi.RemoteException;
import java.util.Date;

/**
 * This interface defines the methods for the "Directory" userobject.
 */
public interface DirectoryUserObjectRemote extends DirectoryObjectRemote {

  /**
   * This method reads the primary user profile.
   */
  public PrimaryUserProfileObjectClientBean getPrimrayUserProfile(
      SessionController sc, DirectoryUserObjectClientBean objectBean)
      throws RemoteException, Exception;

  /**
   * This method reads all infor user profiles.
   */
  public InfoUserProfileObjectClientBean getInfoUserProfile(
      SessionController sc, DirectoryUserObjectClientBean objectBean)
      throws RemoteException, Exception;

  /**
   * This method reads all application user profiles.
   */
  public AppUserProfileObjectClientBean[] getApplicationUserProfiles(
      SessionController sc, DirectoryUserObjectClientBean objectBean,
      String attributeName, String attributeValue)
      throws RemoteException, Exception;

  /**
   * This method reads all application user profiles.
   * The string for the attribute value may use the wildcards
   * * and ? in the sql manner.
   */
  public AppUserProfileObjectClientBean[] getApplicationUserProfilesWithWildcard(
      SessionController sc, DirectoryUserObjectClientBean objectBean,
      String attributeName, String attributeValue)
      throws RemoteException, Exception;

  /**
   * This method reads all email profiles.
   */
  public EmailUserProfileObjectClientBean[] getEmailUserProfiles(
      SessionController sc, DirectoryUserObjectClientBean objectBean)
      throws RemoteException, Exception;

  /**
   * This method reads the default email profile.
   */
  public EmailUserProfileObjectClientBean getDefaultEmailUserProfile(
      SessionController sc, DirectoryUserObjectClientBean objectBean)
      throws RemoteException, Exception;

  /**
   * This method sets email profiles address.
   */
  public void setEmailAddresses(
      SessionController sc, DirectoryUserObjectClientBean userBean,
      String addresses[])
      throws RemoteException, Exception;

  /**
   * This method returns the last login date.
   *
   * The parameter reset can be used to reset the date to current date.
   */
  public Date getLastLoginDate(
      SessionController sc, DirectoryUserObjectClientBean userBean, boolean reset)
      throws RemoteException, Exception;

  /**
   * This method sets if the user is readonly.
   */
  public void setReadOnlyMode(
      SessionController sc, DirectoryUserObjectClientBean userBean, boolean readOnly)
      throws RemoteException, Exception;

}
