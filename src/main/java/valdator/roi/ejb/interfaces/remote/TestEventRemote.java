package valdator.roi.ejb.interfaces.remote;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * This interface defines the "TestEvent" EJB facade.
 */
public interface TestEventRemote extends EJBObject {

  /**
   * This method fires the given number of test events.
   */
  public void fireTestEvents(int count)
      throws RemoteException, Exception;

}
