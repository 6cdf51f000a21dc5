/*
 * Hands out database connections from the data source bound at java:comp/env/jdbc/RoiMySql. Each
 * instance opens at most one connection, lazily on the first getConnection call, and returns that
 * same object until closeConnection releases it and clears the field. The static
 * getConnection(DataSource) does the actual acquisition: it retries while the cause chain shows a
 * refused connection and halts the JVM after ten failed attempts. Static counters are kept by the
 * synchronized inc and dec methods.
 */
package valdator.roi.ejb.common;

import valdator.commons.statistic.CoreStatistic;
import valdator.commons.statistic.Statistic;

import java.net.ConnectException;
import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.NamingException;
import javax.sql.DataSource;

public class ConnectionUtils {

    private Connection conn = null;

    /**
     * connCounter rises in incConnCounter and falls in decConnCounter, so it equals gets minus
     * releases reported so far, while connGet only grows.
     */
    public static long connCounter = 0;
    public static long connGet = 0;
    public static long connNumber = 0;

    static {
        // setLoginTimeout takes seconds, so 1 * 60 gives a one-minute login timeout; a failure
        // here is only logged and the class still loads.
        try {
            // Login timeout of the data source
            ((DataSource) EJBHomeHolder.getHome("java:comp/env/jdbc/RoiMySql")).setLoginTimeout(1 * 60);
        } catch (Exception e) {
            System.err.println("[FATAL] Could not set DataSource login timeout");
            e.printStackTrace();
        }
    }

    /**
     * The session controller is not used.
     * 
     * @param sessionController
     */
    public ConnectionUtils(SessionController sessionController) {
    }

    public ConnectionUtils() {

    }

    public Connection getConnection() throws SQLException {
        return getConnection(false);
    }

    /**
     * Get a connection, does only create the connection on the first request (but does not close it),
     * later calls will return this connection.
     * 
     * @param raw Do not create a connection wrapper?
     * @return The connection
     * @throws SQLException
     */
    public Connection getConnection(boolean raw) throws SQLException {
        // The raw flag only matters on the first call; later calls return the cached connection
        // whatever raw is, so getting the other kind needs closeConnection first.
        if (conn == null) {
            if (raw)
                conn = getConnection(getDataSource());
            else
                conn = new ConnectionWrapper(getDataSource());
        }
        return conn;
    }

    /*
     * Zaehler fuer geholte und freigegebene Verbindungen.
     */
    public synchronized static void incConnCounter() {
        connCounter++;
        connGet++;
    }

    public synchronized static void decConnCounter() {
        connCounter--;
    }

    public void closeConnection() throws Exception {
        if (conn != null) {
            try {
                conn.close();
            } finally {
                // Cleared in finally so that even when close throws, the next getConnection opens
                // a fresh connection instead of returning the failed one.
                conn = null;
            }
        }
    }

    static Connection getConnection(DataSource dataSource) throws SQLException {
        Statistic coreStatistic = CoreStatistic.getInstance();

        String sticky = "[FATAL] Could not establish database connection";
        int retry = 0;
        while (retry < 10) {
            try {
                Connection conn = dataSource.getConnection();
                // A success after failures clears the sticky entry raised in the retry branch,
                // which works only because both use the same sticky text.
                if (retry > 0) {
                    coreStatistic.info().send("Connection recovered after " + retry + " retries");
                    coreStatistic.clearStickyLogEntry(sticky);
                }
                return conn;
            } catch (Exception sqe) {
                // Try to check the underlying exception
                Throwable baseExc = sqe;
                // Walks the cause chain until it reaches a ConnectException or a throwable without
                // a cause; for an SQLException caused by an IOException caused by a
                // ConnectException, baseExc ends on the ConnectException.
                for (Throwable t = sqe; t.getCause() != null
                        && !(t instanceof ConnectException); baseExc = t = t.getCause())
                    ;

                // If the DB could not connected to, sleep and try again.
                if (baseExc instanceof ConnectException) {
                    try {
                        coreStatistic.error()
                                .sticky(sticky)
                                .exception(sqe)
                                .detail("[FATAL] Could not establish database connection, retrying count: " + retry)
                                .send("[FATAL] Could not establish database connection");

                        System.err.println("[FATAL] Could not establish database connection, retry: " + retry);
                        sqe.printStackTrace();
                    } finally {
                        try {
                            // Sleeps 2000 ms after each refused attempt, so the ten attempts wait
                            // about 20 seconds in all before giving up.
                            Thread.sleep(2000);
                        } catch (Exception ie) {
                        }
                    }
                    retry++;
                } else {
                    throw sqe;
                }
            }
        }
        coreStatistic.error()
                .sticky("[FATAL] Could not establish database connection, shutting down")
                .send("[FATAL] Could not establish database connection, shutting down");
        System.err.println("[FATAL] Could not establish database connection, shut down system, to prevent errors");
        // halt stops the JVM at once without running shutdown hooks; the return below only
        // satisfies the compiler.
        Runtime.getRuntime().halt(1);
        return null;
    }

    private DataSource getDataSource() throws SQLException {
        try {
            DataSource ds = (DataSource) EJBHomeHolder.getHome("java:comp/env/jdbc/RoiMySql");
            return ds;
        } catch (NamingException ne) {
            throw new SQLException("DBRef does not exists");
        }
    }

}
