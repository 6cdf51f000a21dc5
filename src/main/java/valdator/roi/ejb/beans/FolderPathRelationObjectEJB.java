package valdator.roi.ejb.beans;

import valdator.roi.common.utils.CycleUtils;
import valdator.roi.ejb.client.beans.FolderPathRelationObjectClientBeanDefinition;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.SessionController;

import java.rmi.RemoteException;
import java.sql.Connection;

import javax.ejb.SessionBean;

/**
 * Session bean of the folder path relations; besides the folder relation behaviour it rebuilds
 * the cycle checker of the folder tree.
 */
public class FolderPathRelationObjectEJB extends FolderRelationObjectEJB implements SessionBean
{

  private static final long serialVersionUID = 1L;

  /**
   * Fills the cycle checker anew from all folder path relations between folders.
   */
  public void rebuildCycleCeck(SessionController sessionController, FolderPathRelationObjectClientBeanDefinition definition)
      throws RemoteException, Exception
  {
    // Declared before the try so the finally block can close it; it stays null when creating
    // CycleUtils or ConnectionUtils fails.
    ConnectionUtils cou = null;
    try
    {
      CycleUtils cu = new CycleUtils(sessionController);
      cou = new ConnectionUtils(sessionController);
      Connection conn = cou.getConnection();
      cu.rebuildCycleChecker(conn);
    }
    catch (Exception e)
    {
      ExceptionUtils.handleException(e);
    }
    finally
    {
      // Errors on closing are dropped, so they never replace an exception that handleException may
      // raise.
      try
      {
        if (cou != null)
        {
          cou.closeConnection();
        }
      }
      catch (Exception e)
      {
      }
    }
  }
}
