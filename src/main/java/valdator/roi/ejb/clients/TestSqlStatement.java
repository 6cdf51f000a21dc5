/*
 * Recreates the JMS_MESSAGES table over a direct MariaDB JDBC connection. main builds the URL with
 * the credentials, opens the connection and calls test. test drops any existing table and creates
 * it again with a composite key and three indexes on the transaction columns.
 */
package valdator.roi.ejb.clients;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

public class TestSqlStatement {
    public static void main(String[] args) {
        try {
            Class.forName("org.mariadb.jdbc.Driver").newInstance();
            String dbserver = "db.example";
            String dbname = "roi";
            String user = "root";
            String password = "<password>";
            String cs = "jdbc:mariadb://" + dbserver + "/" + dbname + "?user=" + user + "&password=" + password;
            Connection conn = null;
            conn = DriverManager.getConnection(cs);
            // The connection keeps the JDBC default of auto-commit, so each DDL statement takes
            // effect on its own.
            test(conn);
            // Closed without a commit or rollback, since auto-commit leaves nothing pending.
            conn.close();
            conn = null;
        } catch (Exception ex) {
            // Failures go to standard output, unlike the other clients here, and the end line
            // still prints.
            System.out.println("An exception has been intercepted");
            ex.printStackTrace();
        }
        System.out.println("Programm Ende");
    }

    private static void test(Connection conn) throws Exception {
        PreparedStatement pstmt;
        // Drop and create run as two separate statements, each with its own executeUpdate. The
        // primary key pairs MESSAGEID with DESTINATION, so one id may recur across destinations.
        pstmt = conn.prepareStatement("DROP TABLE IF EXISTS JMS_MESSAGES");
        pstmt.executeUpdate();
        pstmt.close();
        pstmt = conn.prepareStatement("CREATE TABLE JMS_MESSAGES " +
                "( " +
                "MESSAGEID INTEGER NOT NULL, " +
                "DESTINATION VARCHAR(255) NOT NULL, " +
                "TXID BIGINT(16), " +
                "TXOP CHAR(1), " +
                "MESSAGEBLOB LONGBLOB, " +
                "PRIMARY KEY (MESSAGEID, DESTINATION), " +
                "INDEX JMS_MESSAGES_TXID_IDX (TXID), " +
                "INDEX JMS_MESSAGES_TXOP_IDX (TXOP), " +
                "INDEX JMS_MESSAGES_TXID_TXOP_IDX (TXID,TXOP) " +
                ")");
        pstmt.executeUpdate();
        pstmt.close();
    }
}
