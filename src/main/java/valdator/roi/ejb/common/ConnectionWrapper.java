package valdator.roi.ejb.common;

import java.sql.*;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import javax.sql.DataSource;

/**
 * A connection from the DataSource that ConnectionUtils hands out and counts; closing it returns
 * the underlying connection.
 */
public class ConnectionWrapper implements Connection {

	private final Connection conn;

	public ConnectionWrapper(DataSource dataSource) throws SQLException {
		conn = ConnectionUtils.getConnection(dataSource);
		ConnectionUtils.incConnCounter();
	}

	public void close() throws SQLException {
		if (!conn.isClosed()) {
			ConnectionUtils.decConnCounter();
		}
		conn.close();
	}

	public <T> T unwrap(Class<T> p0) throws SQLException {
		return conn.unwrap(p0);
	}

	public boolean getAutoCommit() throws SQLException {
		return conn.getAutoCommit();
	}

	public boolean isClosed() throws SQLException {
		return conn.isClosed();
	}

	public boolean isReadOnly() throws SQLException {
		return conn.isReadOnly();
	}

	public boolean isValid(int p0) throws SQLException {
		return conn.isValid(p0);
	}

	public boolean isWrapperFor(Class<?> p0) throws SQLException {
		return conn.isWrapperFor(p0);
	}

	public int getHoldability() throws SQLException {
		return conn.getHoldability();
	}

	public int getNetworkTimeout() throws SQLException {
		return conn.getNetworkTimeout();
	}

	public int getTransactionIsolation() throws SQLException {
		return conn.getTransactionIsolation();
	}

	public String getCatalog() throws SQLException {
		return conn.getCatalog();
	}

	public String getClientInfo(String p0) throws SQLException {
		return conn.getClientInfo(p0);
	}

	public String getSchema() throws SQLException {
		return conn.getSchema();
	}

	public String nativeSQL(String p0) throws SQLException {
		return conn.nativeSQL(p0);
	}

	public Array createArrayOf(String p0, Object[] p1) throws SQLException {
		return conn.createArrayOf(p0, p1);
	}

	public Blob createBlob() throws SQLException {
		return conn.createBlob();
	}

	public CallableStatement prepareCall(String p0) throws SQLException {
		return conn.prepareCall(p0);
	}

	public CallableStatement prepareCall(String p0, int p1, int p2) throws SQLException {
		return conn.prepareCall(p0, p1, p2);
	}

	public CallableStatement prepareCall(String p0, int p1, int p2, int p3) throws SQLException {
		return conn.prepareCall(p0, p1, p2, p3);
	}

	public Clob createClob() throws SQLException {
		return conn.createClob();
	}

	public DatabaseMetaData getMetaData() throws SQLException {
		return conn.getMetaData();
	}

	public NClob createNClob() throws SQLException {
		return conn.createNClob();
	}

	public PreparedStatement prepareStatement(String p0) throws SQLException {
		return conn.prepareStatement(p0);
	}

	public PreparedStatement prepareStatement(String p0, int p1) throws SQLException {
		return conn.prepareStatement(p0, p1);
	}

	public PreparedStatement prepareStatement(String p0, int p1, int p2) throws SQLException {
		return conn.prepareStatement(p0, p1, p2);
	}

	public PreparedStatement prepareStatement(String p0, int p1, int p2, int p3) throws SQLException {
		return conn.prepareStatement(p0, p1, p2, p3);
	}

	public PreparedStatement prepareStatement(String p0, int[] p1) throws SQLException {
		return conn.prepareStatement(p0, p1);
	}

	public PreparedStatement prepareStatement(String p0, String[] p1) throws SQLException {
		return conn.prepareStatement(p0, p1);
	}

	public SQLWarning getWarnings() throws SQLException {
		return conn.getWarnings();
	}

	public SQLXML createSQLXML() throws SQLException {
		return conn.createSQLXML();
	}

	public Savepoint setSavepoint() throws SQLException {
		return conn.setSavepoint();
	}

	public Savepoint setSavepoint(String p0) throws SQLException {
		return conn.setSavepoint(p0);
	}

	public Statement createStatement() throws SQLException {
		return conn.createStatement();
	}

	public Statement createStatement(int p0, int p1) throws SQLException {
		return conn.createStatement(p0, p1);
	}

	public Statement createStatement(int p0, int p1, int p2) throws SQLException {
		return conn.createStatement(p0, p1, p2);
	}

	public Struct createStruct(String p0, Object[] p1) throws SQLException {
		return conn.createStruct(p0, p1);
	}

	public Map<String, Class<?>> getTypeMap() throws SQLException {
		return conn.getTypeMap();
	}

	public Properties getClientInfo() throws SQLException {
		return conn.getClientInfo();
	}

	public void abort(Executor p0) throws SQLException {
		conn.abort(p0);
	}

	public void clearWarnings() throws SQLException {
		conn.clearWarnings();
	}

	public void commit() throws SQLException {
		conn.commit();
	}

	public void releaseSavepoint(Savepoint p0) throws SQLException {
		conn.releaseSavepoint(p0);
	}

	public void rollback() throws SQLException {
		conn.rollback();
	}

	public void rollback(Savepoint p0) throws SQLException {
		conn.rollback(p0);
	}

	public void setAutoCommit(boolean p0) throws SQLException {
		conn.setAutoCommit(p0);
	}

	public void setCatalog(String p0) throws SQLException {
		conn.setCatalog(p0);
	}

	public void setClientInfo(String p0, String p1) throws SQLClientInfoException {
		conn.setClientInfo(p0, p1);
	}

	public void setClientInfo(Properties p0) throws SQLClientInfoException {
		conn.setClientInfo(p0);
	}

	public void setHoldability(int p0) throws SQLException {
		conn.setHoldability(p0);
	}

	public void setNetworkTimeout(Executor p0, int p1) throws SQLException {
		conn.setNetworkTimeout(p0, p1);
	}

	public void setReadOnly(boolean p0) throws SQLException {
		conn.setReadOnly(p0);
	}

	public void setSchema(String p0) throws SQLException {
		conn.setSchema(p0);
	}

	public void setTransactionIsolation(int p0) throws SQLException {
		conn.setTransactionIsolation(p0);
	}

	public void setTypeMap(Map<String, Class<?>> p0) throws SQLException {
		conn.setTypeMap(p0);
	}
}
