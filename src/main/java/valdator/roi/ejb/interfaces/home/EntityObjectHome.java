package valdator.roi.ejb.interfaces.home;

import valdator.roi.ejb.interfaces.remote.EntityObjectRemote;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * This is the EntityObject's home interface. The EJB container
 * implements the type that extends this interface. Instances of the type
 * are used for creating a new EJBObject on this EJB.
 */
public interface EntityObjectHome extends EJBHome {

  /**
   * Create a new EJBObject. This method calls
   * the bean class's ejbCreate method and then the EJB
   * container returns an EJBObject. The EJBObject is the
   * the EntityObject's remote interface.
   */
  EntityObjectRemote create() throws CreateException, RemoteException;

}
