package valdator.roi.ejb.interfaces.home;

import valdator.roi.ejb.interfaces.remote.FolderDocumentObjectRemote;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * This is the FolderDocumentObject's home interface. The EJB container
 * implements the type that extends this interface. Instances of the type
 * are used for creating a new EJBObject on this EJB.
 */
public interface FolderDocumentObjectHome extends EJBHome {

  /**
   * Create a new EJBObject. This method calls
   * the bean class's ejbCreate method and then the EJB
   * container returns an EJBObject. The EJBObject is the
   * the FolderDocumentObject's remote interface.
   */
  FolderDocumentObjectRemote create() throws CreateException, RemoteException;

}
