package valdator.roi.ejb.interfaces.remote;

import valdator.roi.ejb.common.CryptKeyAuthInterface;
import valdator.roi.ejb.common.SessionController;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * This interface defines the "CryptKey" EJB facade.
 */
public interface CryptKeyRemote extends EJBObject {

  /**
   * This method returns the public key of the given user.
   */
  public byte[] getPublicKey(String userId, SessionController sc)
      throws RemoteException, Exception;

  /**
   * This method creates a crypt key pair for the given user, creates a crypt key
   * superobject and stores the data.
   */
  public void createCryptKeyPair(String userId, CryptKeyAuthInterface ck, boolean extKey,
      SessionController sc)
      throws RemoteException, Exception;

  /**
   * This method deletes the crypt key pair of the given user.
   */
  public void deleteCryptKeyPair(String userId, CryptKeyAuthInterface ck, SessionController sc)
      throws RemoteException, Exception;

  /**
   * This method registers the given crypt implementation class
   * under the given name.
   */
  public void registerClass(String className, String userId, String password,
      CryptKeyAuthInterface ck, SessionController sc)
      throws RemoteException, Exception;

  /**
   * This method unregisters the given crypt implementation class
   * under the given name.
   */
  public void unregisterClass(String className, String userId, String password,
      CryptKeyAuthInterface ck, SessionController sc)
      throws RemoteException, Exception;

  /**
   * decrypt a string with a key.
   */
  public String decrypt(String value, String userId,
      SessionController sc)
      throws RemoteException, Exception;

  /**
   * decrypt a string with a key.
   *
   * @deprecated
   */
  @Deprecated
  public String unencrypt(String value, String userId, CryptKeyAuthInterface ck,
      SessionController sc)
      throws RemoteException, Exception;

  /**
   * encrypt a string with a key.
   */
  public String encrypt(String value, String userId,
      SessionController sc)
      throws RemoteException, Exception;

}
