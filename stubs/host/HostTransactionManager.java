package host;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import javax.sql.DataSource;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.UserTransaction;
import javax.transaction.xa.XAResource;

/**
 * Stands in for the JBoss 4 host: the UserTransaction and TransactionManager, one transaction per
 * thread. While it is open, the thread's connections from the DataSource share one JDBC connection
 * out of auto-commit (its close() keeps it open); commit or rollback ends that JDBC transaction and
 * then tells the registered synchronizations. A transaction that outlives its timeout is rolled
 * back at commit, as the JBoss transaction manager did.
 */
public class HostTransactionManager implements UserTransaction, TransactionManager {

	public static final HostTransactionManager transactionManager = new HostTransactionManager();

	/** JBoss 4's default transaction timeout, in seconds */
	private static final int DEFAULT_TIMEOUT = 300;

	private static final ThreadLocal current = new ThreadLocal();
	private static final ThreadLocal timeout = new ThreadLocal();

	static class Tx implements Transaction {
		/** what containers keep for the transaction, by container */
		final Hashtable resources = new Hashtable();
		long deadline;
		boolean rollbackOnly;
		Connection connection;
		Connection shared;
		final Vector synchronizations = new Vector();

		public int getStatus() {
			// Only active or marked: an ended Tx still reports active, where a JTA transaction
			// reports committed or rolled back.
			return rollbackOnly ? Status.STATUS_MARKED_ROLLBACK : Status.STATUS_ACTIVE;
		}

		public void registerSynchronization(Synchronization s) {
			// Accepted even when marked for rollback, where JTA throws RollbackException.
			synchronizations.add(s);
		}

		public void setRollbackOnly() {
			rollbackOnly = true;
		}

		public void commit() throws RollbackException, SystemException {
			if (current.get() != this)
				throw new IllegalStateException("not the transaction of this thread");
			transactionManager.commit();
		}

		public void rollback() throws SystemException {
			if (current.get() != this)
				throw new IllegalStateException("not the transaction of this thread");
			transactionManager.rollback();
		}

		public boolean enlistResource(XAResource resource) throws SystemException {
			throw new SystemException("XA resources are not offered by the host");
		}

		public boolean delistResource(XAResource resource, int flag) throws SystemException {
			throw new SystemException("XA resources are not offered by the host");
		}
	}

	public void begin() throws NotSupportedException, SystemException {
		if (current.get() != null)
			throw new NotSupportedException("a transaction is already active on this thread");
		Tx tx = new Tx();
		Integer seconds = (Integer) timeout.get();
		tx.deadline = System.currentTimeMillis() + 1000L * (seconds == null ? DEFAULT_TIMEOUT : seconds.intValue());
		current.set(tx);
	}

	public void commit() throws RollbackException, SystemException {
		Tx tx = (Tx) getTransaction();
		if (tx == null)
			throw new IllegalStateException("no transaction on this thread");
		String rollback = null;
		try {
			for (int i = 0; i < tx.synchronizations.size(); i++)
				((Synchronization) tx.synchronizations.get(i)).beforeCompletion();
		} catch (RuntimeException e) {
			rollback = "synchronization failed: " + e;
		}
		current.remove();
		if (tx.rollbackOnly)
			rollback = "transaction marked for rollback";
		else if (System.currentTimeMillis() > tx.deadline)
			rollback = "transaction timed out";
		if (rollback != null) {
			end(tx, false);
			throw new RollbackException(rollback);
		}
		end(tx, true);
	}

	public void rollback() throws SystemException {
		Tx tx = (Tx) getTransaction();
		if (tx == null)
			throw new IllegalStateException("no transaction on this thread");
		current.remove();
		end(tx, false);
	}

	public void setRollbackOnly() {
		Tx tx = (Tx) getTransaction();
		if (tx == null)
			throw new IllegalStateException("no transaction on this thread");
		tx.rollbackOnly = true;
	}

	public int getStatus() {
		Tx tx = (Tx) getTransaction();
		return tx == null ? Status.STATUS_NO_TRANSACTION : tx.getStatus();
	}

	public Transaction getTransaction() {
		return (Transaction) current.get();
	}

	/**
	 * Applies to the transactions this thread begins afterwards; 0 means the default.
	 */
	public void setTransactionTimeout(int seconds) {
		timeout.set(seconds > 0 ? Integer.valueOf(seconds) : null);
	}

	/**
	 * Takes the thread's transaction off the thread, for a call that runs outside it.
	 */
	public Transaction suspend() {
		Transaction tx = getTransaction();
		current.remove();
		return tx;
	}

	public void resume(Transaction tx) {
		if (tx != null)
			current.set(tx);
	}

	/**
	 * Ends the JDBC transaction, then tells the synchronizations how it ended.
	 */
	private static void end(Tx tx, boolean commit) throws SystemException {
		int status = commit ? Status.STATUS_COMMITTED : Status.STATUS_ROLLEDBACK;
		try {
			if (tx.connection != null) {
				try {
					if (commit)
						tx.connection.commit();
					else
						tx.connection.rollback();
				} catch (SQLException e) {
					status = Status.STATUS_ROLLEDBACK;
					if (commit) {
						try {
							tx.connection.rollback();
						} catch (SQLException r) {
						}
					}
					SystemException se = new SystemException((commit ? "commit" : "rollback") + " failed: " + e.getMessage());
					se.initCause(e);
					throw se;
				} finally {
					try {
						tx.connection.setAutoCommit(true);
						tx.connection.close();
					} catch (SQLException e) {
					}
				}
			}
		} finally {
			for (int i = 0; i < tx.synchronizations.size(); i++) {
				try {
					((Synchronization) tx.synchronizations.get(i)).afterCompletion(status);
				} catch (RuntimeException e) {
					Server.log("Transaction synchronization failed: " + e);
				}
			}
		}
	}

	/**
	 * The thread's transaction connection (opened on first use), or null outside a transaction.
	 */
	static Connection connection(DataSource pool) throws SQLException {
		final Tx tx = (Tx) current.get();
		if (tx == null)
			return null;
		if (tx.connection == null) {
			Connection c = pool.getConnection();
			c.setAutoCommit(false);
			tx.connection = c;
			tx.shared = (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
					new Class[] { Connection.class }, (proxy, m, args) -> {
						if (m.getName().equals("close") && m.getParameterCount() == 0)
							return null;
						try {
							return m.invoke(tx.connection, args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
					});
		}
		return tx.shared;
	}
}
