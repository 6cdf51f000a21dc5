package valdator.roi.ejb.interfaces.remote;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * This interface defines the "TemporaryContainer" EJB facade, which holds an identifier.
 */
public interface TemporaryContainerRemote extends EJBObject {

  /**
   * Returns the identifier this bean holds.
   */
  public String getIdentifier() throws RemoteException, Exception;

  /**
   * Replaces the held identifier.
   */
  public void setIdentifier(String identifier) throws RemoteException, Exception;

}
