package valdator.roi.ejb.interfaces.remote;

import java.rmi.RemoteException;
import java.util.Hashtable;

/**
 * This interface defines the methods for the "AttributeObject" entity.
 */
public interface AttributeObjectEntityRemote extends DataBaseObjectEntityRemote {

  /**
   * This method returns all attributes of the attribute object as read by the finder.
   */
  public Hashtable getAttributeObjectHash() throws RemoteException, Exception;

}
