package host;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * Stands in for the JBoss 4 host: the DataSource java:comp/env/jdbc/RoiMySql over the connection
 * pool. Inside a thread's UserTransaction it hands out that transaction's connection.
 */
public class HostDataSource implements DataSource {

	private final DataSource pool;
	private int loginTimeout = 0;

	HostDataSource(DataSource pool) {
		this.pool = pool;
	}

	public Connection getConnection() throws SQLException {
		Connection c = HostTransactionManager.connection(pool);
		return c != null ? c : pool.getConnection();
	}

	/**
	 * The pool logs in with the user of host.properties.
	 */
	public Connection getConnection(String user, String password) throws SQLException {
		// The user and password are ignored, unlike a DataSource, which logs in with them.
		return getConnection();
	}

	public PrintWriter getLogWriter() throws SQLException {
		return pool.getLogWriter();
	}

	public void setLogWriter(PrintWriter out) throws SQLException {
		pool.setLogWriter(out);
	}

	public void setLoginTimeout(int seconds) {
		loginTimeout = seconds;
	}

	public int getLoginTimeout() {
		return loginTimeout;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this))
			return iface.cast(this);
		return pool.unwrap(iface);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this) || pool.isWrapperFor(iface);
	}
}
