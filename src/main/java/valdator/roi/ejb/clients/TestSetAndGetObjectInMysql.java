/*
 * Stores a Java object in the message blob column and reads it back over JDBC to see what type the
 * driver returns. main opens a MariaDB connection with auto-commit off and calls test. test
 * inserts one row holding a Hashtable of twelve dates, selects it by id, prints the class of the
 * returned blob value and deletes the row. main then rolls back, so the transaction leaves no
 * change behind.
 */
package valdator.roi.ejb.clients;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Hashtable;

public class TestSetAndGetObjectInMysql {

    public static void main(String[] args) {
        try {
            Class.forName("org.mariadb.jdbc.Driver").newInstance();
            String dbserver = "localhost:43306";
            String dbname = "roi";
            String user = "root";
            String password = "<password>";
            String cs = "jdbc:mariadb://" + dbserver + "/" + dbname + "?user=" + user + "&password=" + password;
            Connection conn = null;
            conn = DriverManager.getConnection(cs);
            System.err.println(conn.getCatalog());
            // With auto-commit off, the insert and the delete stay inside one transaction, which
            // the rollback below discards.
            conn.setAutoCommit(false);

            TestSetAndGetObjectInMysql testSetAndGetObjectInMysql = new TestSetAndGetObjectInMysql();

            testSetAndGetObjectInMysql.test(conn);
            conn.rollback();
            conn.close();
            conn = null;
        } catch (Exception ex) {
            System.err.println("An exception has been intercepted");
            ex.printStackTrace();
        }
        System.err.println("Programm Ende");
    }


    public void test(Connection conn) throws Exception {
        PreparedStatement pstmt;

        // Keys aa0 to aa11 each map to a new Date, so the Hashtable holds twelve entries.
        Hashtable h = new Hashtable();
        h.put("aa0", new Date());
        h.put("aa1", new Date());
        h.put("aa2", new Date());
        h.put("aa3", new Date());
        h.put("aa4", new Date());
        h.put("aa5", new Date());
        h.put("aa6", new Date());
        h.put("aa7", new Date());
        h.put("aa8", new Date());
        h.put("aa9", new Date());
        h.put("aa10", new Date());
        h.put("aa11", new Date());

        // The column list matches the JMS_MESSAGES table that TestSqlStatement creates. Id 1 with
        // destination Test forms its composite key, so an existing row with that pair makes this
        // insert fail.
        pstmt = conn.prepareStatement("insert into jms_messages (MESSAGEID,DESTINATION,TXID,TXOP,MESSAGEBLOB) values (?,?,?,?,?)");
        pstmt.setInt(1, 1);
        pstmt.setString(2, "Test");
        pstmt.setLong(3, 1234567890);
        pstmt.setString(4, "A");
        // setObject receives the Hashtable itself; how it is written into the blob column is left
        // to the driver.
        pstmt.setObject(5, h);
        pstmt.execute();

        pstmt = conn.prepareStatement("select * from jms_messages where messageid=?");
        pstmt.setInt(1, 1);
        ResultSet rs = pstmt.executeQuery();
        while (rs.next()) {
            Object hh = rs.getObject("MESSAGEBLOB");
            // Prints the class of the value read back, which shows whether the driver returns the
            // stored object or raw data.
            System.err.println("Object:" + hh.getClass().getName());
        }
        // The delete runs in the same transaction, before the rollback in main.
        pstmt = conn.prepareStatement("delete from jms_messages where messageid = 1");
        pstmt.execute();
    }
}
