package valdator.roi.ejb.interfaces.remote;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * This interface defines the methods of the "RoiSequenceId" entity, which hands out
 * blocks of object ids.
 */
public interface RoiSequenceIdEntityRemote extends EJBObject {

  /**
   * This method reserves the default block of ids and returns its upper end.
   */
  public Long getSequenceId() throws RemoteException, Exception;

  /**
   * This method reserves a block of the given size and returns its upper end.
   */
  public Long getSequenceId(long amount) throws RemoteException, Exception;

}
