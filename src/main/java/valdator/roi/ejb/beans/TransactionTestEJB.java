/*
 * Checks whether a second bean that is handed the same JDBC connection writes within the same
 * transaction. performTransactionTest opens a connection from the data source and passes it to a
 * new TransactionTest bean's performNestedTransactionTest, then inserts its own row. Both rows go
 * into TRANSACTIONTEST_T with ids taken from the current time. The nested row uses time+1, so the
 * two inserts get different ids even within the same millisecond.
 */
package valdator.roi.ejb.beans;

import valdator.roi.ejb.common.EJBHomeHolder;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.interfaces.home.TransactionTestHome;
import valdator.roi.ejb.interfaces.remote.TransactionTestRemote;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.sql.DataSource;

/**
 * Session bean for testing nested transactions on a shared connection
 */
public class TransactionTestEJB implements SessionBean {

	protected javax.ejb.SessionContext context = null;

	public TransactionTestEJB() {
		super();
	}


	public void ejbCreate() throws RemoteException, CreateException {
		
	}

	public void ejbPassivate() {

	}

	public void ejbActivate() {

	}

	public void ejbRemove() {
	}

	public void setSessionContext(SessionContext sCtx) {
		context = sCtx;
	}
	
	/**
	 * Uses the caller's connection and never closes it, so ownership and cleanup stay with
	 * performTransactionTest.
	 */
	public void performNestedTransactionTest(Connection conn)
		throws RemoteException, Exception
	{		
		try {
			
			PreparedStatement ps = conn.prepareStatement("insert into TRANSACTIONTEST_T (ID, NAME) values (?, ?)");
			
			ps.setLong(1, new Date().getTime()+1);
			ps.setString(2, "Test-Name nested");

			ps.execute();
			
			ps.close();
		}
		catch(Exception e) {
			ExceptionUtils.handleException(e);
		}
	}

	public void performTransactionTest()
		throws RemoteException, Exception
	{		
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			DataSource ds = (DataSource) EJBHomeHolder.getHome("java:comp/env/jdbc/RoiMySql");
			conn = ds.getConnection();
			// Prints the connection's isolation level so the test output shows the setting under
			// which both inserts ran.
			System.err.println("TransactionIsolation = "+conn.getTransactionIsolation());
			TransactionTestHome tth = (TransactionTestHome) EJBHomeHolder.getHome("ejb/TransactionTest");
			TransactionTestRemote ttr = tth.create();
			// The nested insert runs before the outer one, on the same connection.
			ttr.performNestedTransactionTest(conn);
			
			ps = conn.prepareStatement("insert into TRANSACTIONTEST_T (ID, NAME) values (?, ?)");
			
			ps.setLong(1, new Date().getTime());
			ps.setString(2, "Test-Name");

			ps.execute();
			
			ps.close();
			conn.close();
		}
		catch(Exception e) {
			ExceptionUtils.handleException(e);
		}
		finally {
			if (ps != null) {
				try { ps.close(); } catch (Exception ignore) { }
			}
			if (conn != null) {
				try { conn.close(); } catch (Exception ignore) { }
			}
		}
	}

}
