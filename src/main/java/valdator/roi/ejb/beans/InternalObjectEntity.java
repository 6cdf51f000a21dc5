package valdator.roi.ejb.beans;

import valdator.roi.ejb.common.DbPrimaryKey;
import valdator.roi.ejb.common.SessionController;

import java.rmi.RemoteException;

import javax.ejb.EntityBean;

/**
 * This is the container classes for the InternalObject Class File methods. <br>
 * 
 * All methods of this class must be only methods who are expected by an internal object class.
 */
public class InternalObjectEntity extends SuperObjectEntity implements EntityBean
{

  /**
   * Class id 4 is fixed for internal objects; loading always uses it, whatever the key holds.
   */
  private Long myClassId = new Long(4);

  @Override
  public void ejbLoad(SessionController sessionController, DbPrimaryKey pk) throws RemoteException, Exception
  {
    // load with the class id of this entity
    ejbLoad(sessionController, myClassId, pk);
  }
}
