package valdator.roi.ejb.interfaces.remote;

import java.rmi.RemoteException;
import java.sql.Connection;

import javax.ejb.EJBObject;

/**
 * This interface defines the "TransactionTest" EJB facade.
 */
public interface TransactionTestRemote extends EJBObject {

  /**
   * This method inserts a row on the given connection.
   */
  public void performNestedTransactionTest(Connection conn)
      throws RemoteException, Exception;

  /**
   * This method inserts rows on its own and a nested bean call.
   */
  public void performTransactionTest()
      throws RemoteException, Exception;

}
