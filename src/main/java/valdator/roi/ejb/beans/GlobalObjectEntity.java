package valdator.roi.ejb.beans;

import valdator.roi.ejb.common.DbPrimaryKey;
import valdator.roi.ejb.common.SessionController;

import java.rmi.RemoteException;

import javax.ejb.EntityBean;

/**
 * This is the container classes for the GlobalObject Class File methods. <br>
 * 
 * All methods of this class must be only methods who are expected by an super object class.
 */
public class GlobalObjectEntity extends SuperObjectEntity implements EntityBean
{

  /**
   * Class id 1 is fixed for global objects and also exposed as CLASS_ID.
   */
  private Long myClassId = new Long(1);

  public static Long CLASS_ID = new Long(1);

  @Override
  public void ejbLoad(SessionController sessionController, DbPrimaryKey pk) throws RemoteException, Exception
  {
    // load with the class id of this entity
    ejbLoad(sessionController, myClassId, pk);
  }

}
