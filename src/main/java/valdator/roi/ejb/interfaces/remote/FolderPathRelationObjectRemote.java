package valdator.roi.ejb.interfaces.remote;

import valdator.roi.ejb.client.beans.FolderPathRelationObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.rmi.RemoteException;

/**
 * This interface defines the methods for the "FolderPath" relationobject.
 */
public interface FolderPathRelationObjectRemote extends FolderRelationObjectRemote {

  /**
   * This method rebuilds the cycle checker of the folder paths.
   */
  public void rebuildCycleCeck(
      SessionController sc, FolderPathRelationObjectClientBeanDefinition definition)
      throws RemoteException, Exception;

}
