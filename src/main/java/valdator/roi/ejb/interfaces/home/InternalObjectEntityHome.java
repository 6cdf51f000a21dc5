package valdator.roi.ejb.interfaces.home;

import valdator.roi.ejb.common.DbPrimaryKey;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.interfaces.remote.InternalObjectEntityRemote;

import java.rmi.RemoteException;
import java.util.Hashtable;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.FinderException;

/**
 * This is the InternalObjectEntity's home interface. The EJB container
 * implements the type that extends this interface. Instances of the type
 * are used for creating and finding the entity EJBObjects.
 */
public interface InternalObjectEntityHome extends EJBHome {

  /**
   * Creates a new object from the definition carried by the primary key;
   * the bean sets the new id on the given key.
   */
  InternalObjectEntityRemote create(SessionController sessionController, DbPrimaryKey pk) throws CreateException, RemoteException;

  /**
   * Finds the object with the id of the primary key; the initial attributes
   * may be used by the bean instead of reading them again.
   */
  InternalObjectEntityRemote findByPrimaryKey(SessionController sessionController, DbPrimaryKey pk, Hashtable initialAttributes) throws FinderException, RemoteException;

}
