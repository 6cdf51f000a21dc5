package valdator.roi.ejb.interfaces.remote;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.rmi.RemoteException;

/**
 * This interface defines the methods for the "Folder" superobject.
 */
public interface FolderObjectRemote extends GlobalObjectRemote {

  /**
   * This method adds the relation between folder and item.
   */
  public RelationObjectClientBean addItem(
      SessionController sc, GlobalObjectClientBean itemBean,
      GlobalObjectClientBean globBean, SuperObjectClientBeanDefinition superDefBean)
      throws RemoteException, Exception;

  /**
   * This method removes the relation between folder and item.
   */
  public void removeItem(
      SessionController sc, FolderObjectClientBean folderBean,
      GlobalObjectClientBean objectBean)
      throws RemoteException, Exception;

  /**
   * This method removes the relations between folder and items.
   */
  public void removeItems(
      SessionController sc, FolderObjectClientBean folderBean,
      GlobalObjectClientBean[] objectBeans)
      throws RemoteException, Exception;

  /**
   * This method removes all items of the folder.
   */
  public void removeAllItems(
      SessionController sc, FolderObjectClientBean folderBean)
      throws RemoteException, Exception;

  /**
   * This method returns the number of items of the folder.
   */
  public int getItemsCount(
      SessionController sc, FolderObjectClientBean folderBean,
      String serverNames[],
      String classNames[], Object attValues[], int attTypes[], boolean exactSearch[],
      int maxTimeCost[])
      throws RemoteException, Exception;

  /**
   * This method returns if the the folder has any item.
   */
  public boolean hasItems(
      SessionController sc, FolderObjectClientBean folderBean,
      String serverNames[],
      String classNames[], Object attValues[], int attTypes[], boolean exactSearch[],
      int maxTimeCost[])
      throws RemoteException, Exception;

  /**
   * This method returns all terminal items of the folder.
   */
  public GlobalObjectClientBean[] getItems(
      SessionController sc, FolderObjectClientBean folderBean,
      boolean subFolders,
      String serverNames[],
      String classNames[], Object attValues[], int attTypes[], boolean exactSearch[],
      int maxTimeCost[],
      String sortNames[], String sortValues[], int sortTypes[],
      String sortOrder)
      throws RemoteException, Exception;

  /**
   * This method returns if the the folder has a given item.
   */
  public boolean hasItem(
      SessionController sc, FolderObjectClientBean folderBean,
      String serverNames[],
      String classNames[], Object attValues[], int attTypes[], boolean exactSearch[],
      int maxTimeCost[])
      throws RemoteException, Exception;

  /**
   * This method checks if the given item is a possible item.
   * If the item is a folder the method checks the cycle problem.
   * If the item is not an allowed class, an exception will be thrown.
   */
  public void checkCycle(SessionController sc, FolderObjectClientBean folderBean, GlobalObjectClientBean itemBean)
      throws RemoteException, Exception;

  /**
   * This method checks if the child folder lies within the parent folder.
   */
  public boolean isFolderInFolder(final SessionController aSC, final long aChildFolderId, final long aParentFolderId)
      throws RemoteException, Exception;

}
