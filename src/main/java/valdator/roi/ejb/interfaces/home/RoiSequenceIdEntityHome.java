package valdator.roi.ejb.interfaces.home;

import valdator.roi.ejb.common.DbRoiSequencePrimaryKey;
import valdator.roi.ejb.interfaces.remote.RoiSequenceIdEntityRemote;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.FinderException;

/**
 * This is the RoiSequenceIdEntity's home interface. The EJB container
 * implements the type that extends this interface. Instances of the type
 * are used for creating and finding the sequence entity EJBObjects.
 */
public interface RoiSequenceIdEntityHome extends EJBHome {

  /**
   * Creates the sequence entity for the given key; the remote's getSequenceId calls reserve id
   * blocks from it.
   */
  RoiSequenceIdEntityRemote create(DbRoiSequencePrimaryKey pk) throws CreateException, RemoteException;

  /**
   * Looks up the existing sequence entity for the key; a FinderException reports a failed lookup.
   */
  RoiSequenceIdEntityRemote findByPrimaryKey(DbRoiSequencePrimaryKey pk) throws FinderException, RemoteException;

}
