package valdator.roi.ejb.interfaces.remote;

import valdator.roi.ejb.common.BackendInformationBean;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.ContentTransferBean;
import valdator.roi.ejb.common.ContentUtils;
import valdator.roi.ejb.common.SessionController;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * This interface defines the "Content" EJB facade.
 */
public interface ContentRemote extends EJBObject {

  /**
   * This method transfers the content of superobject to the given ContentTransferBean.
   */
  public void transferContent(SessionController sc, ContentTransferBean ctb,
      Long supObjectId, long position, String userName, int versionNumber,
      ContentUtils contentUtils)
      throws RemoteException, Exception;

  /**
   * This method transfers the content of superobject to the given ContentTransferBean.
   */
  public void transferContentUpdate(SessionController sc, ContentTransferBean ctb,
      Long supObjectId, long position, String userName, int versionNumber,
      ContentUtils contentUtils)
      throws RemoteException, Exception;

  /**
   * This method opens a transfer buffer for the given object id.
   */
  public void openTransfer(SessionController sc, Long supObjectId, String userName,
      ContentInterface content, ContentUtils contentUtils)
      throws RemoteException, Exception;

  /**
   * This method closes the transfer buffer to the given object id.
   */
  public void closeTransfer(SessionController sc,
      Long supObjectId, ContentUtils contentUtils)
      throws RemoteException, Exception;

  /**
   * This method returns a content transfer bean that is correct
   * filled for reading from the file.
   */
  public ContentTransferBean getBuffer(SessionController sc, Long supObjectId,
      long position, String userName, long buffSize, long rest,
      boolean contentBuff, ContentUtils contentUtils)
      throws RemoteException, Exception;

  /**
   * This method closes the content for read.
   */
  public void closeForRead(SessionController sc,
      ContentInterface content, ContentUtils contentUtils)
      throws RemoteException, Exception;

  /**
   * This method moves the content to the subdir.
   */
  public void moveContent(SessionController sc, ContentInterface content,
      String targetUserId, String sourceSubDirectory, ContentUtils contentUtils)
      throws RemoteException, Exception;

  /**
   * This method copies the content to the target.
   */
  public void copyContent(SessionController sc,
      ContentInterface sourceContent,
      ContentInterface targetContent, String targetUserId,
      String sourceSubDirectory, ContentUtils contentUtils)
      throws RemoteException, Exception;

  /**
   * This method truncates the content to the given size.
   */
  public void truncate(SessionController sc, Long supObjectId,
      String userName, long areaSize, long position,
      ContentUtils contentUtils)
      throws RemoteException, Exception;

  /**
   * This method transfers the content of superobject to the given ContentTransferBean.
   */
  public void transferContentUpdateToDB(SessionController sc,
      ContentTransferBean ctb, Long supObjectId, long position,
      String userName, ContentUtils contentUtils)
      throws RemoteException, Exception;

  /**
   * This method clears the content cache.
   */
  public void clearCache(SessionController sc, Long supObjectId,
      ContentUtils contentUtils)
      throws RemoteException, Exception;

  /**
   * this method clears all entries of a content with a given objectid.
   */
  public void clearContent(SessionController sc, Long supObjectId,
      String userName, ContentInterface content,
      ContentUtils contentUtils)
      throws RemoteException, Exception;

  /**
   * This method moves the content to the given backend.
   */
  public void moveContent(SessionController sc,
      ContentInterface content, BackendInformationBean bib,
      long targetbackendId, ContentUtils contentUtils)
      throws RemoteException, Exception;

}
