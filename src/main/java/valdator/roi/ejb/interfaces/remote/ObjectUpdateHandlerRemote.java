package valdator.roi.ejb.interfaces.remote;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * This interface defines the "ObjectUpdateHandler" EJB facade.
 */
public interface ObjectUpdateHandlerRemote extends EJBObject {

  /**
   * This method returns the update counter of the object with the given id.
   */
  public long getUpdateCounter(Long id) throws RemoteException, Exception;

  /**
   * This method returns the update counter of the object with the given id
   * and initializes it when the object is not known yet.
   */
  public long getUpdateCounterInit(Long id) throws RemoteException, Exception;

}
