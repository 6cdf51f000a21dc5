/*
 * Times a fixed multi-table SELECT over a direct MariaDB JDBC connection. main loads the driver,
 * opens a connection from a URL built from server, database, user and password, and runs test.
 * test prepares, executes and closes the same statement a thousand times and prints the elapsed
 * milliseconds. main then rolls back and closes the connection.
 */
package valdator.roi.ejb.clients;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

public class TestSelectStatment {
    public static void main(String[] args) {
        try {
            Class.forName("org.mariadb.jdbc.Driver").newInstance();
            String dbserver = "db.example:3306";
            String dbname = "roi";
            String user = "root";
            String password = "<password>";
            // The credentials travel as URL query parameters, so getConnection takes no separate
            // user or password arguments.
            String cs = "jdbc:mariadb://" + dbserver + "/" + dbname + "?user=" + user + "&password=" + password;
            Connection conn = null;
            conn = DriverManager.getConnection(cs);
            test(conn);
            // test has turned auto-commit off, so this rollback ends the transaction the queries
            // ran in.
            conn.rollback();
            conn.close();
            conn = null;
        } catch (Exception ex) {
            System.err.println("An exception has been intercepted");
            ex.printStackTrace();
        }
        System.err.println("Programm Ende");
    }


    public static void test(Connection conn) throws Exception {
        System.err.println("Starte");
        long t1 = System.currentTimeMillis();
        PreparedStatement pstmt;
        // Auto-commit is switched off once, before the loop, so every query runs inside one open
        // transaction that main rolls back.
        conn.setAutoCommit(false);

        for (int i = 0; i < 1000; i++) {
            // A new PreparedStatement is built on each pass, so the timing includes preparation as
            // well as execution; the result sets are never read.
            pstmt = conn.prepareStatement("select roi_0.id,roi_0.LASTMODIFIER,roi_0.TIMEPHASEDACTION,roi_0.CREATEDATE,roi_0.CLASSID,roi_0.ACL,roi_0.LASTMODIFYDATE,roi_0.MAINOBJECT,roi_0.NAME,roi_0.EXPIRATIONDATE,roi_0.UPDATEDATE,roi_0.DESCRIPTION,roi_0.LOCKSTATE,roi_0.OWNER,roi_0.TIMEPHASEDACTIONDATE,roi_0.DELETOR,roi_0.SYSTEMFLAGS,roi_0.OBJECTTEXTKEY,roi_0.LOCKEDFORSESSION,roi_0.FLAGS,roi_0.ISFOLDER,roi_0.CREATOR from GLOBALOBJECT roi_0,RELATIONOBJECT r1,FOLDERRELATIONOBJECT r2, ACLUSERTABLE rau, ACLOBJECTTABLE raot where (roi_0.DELETOR=0 or roi_0.DELETOR =1563387) and ((roi_0.NAME= 'valdator.lisa.html.WebServiceInterface' AND (r1.LEFTOBJECT= 1626828 AND (r2.ID=r1.ID AND r1.RIGHTOBJECT=roi_0.ID)))) and (raot.ACLID=rau.ACLID and raot.OBJECTID = roi_0.ID and  ((roi_0.OWNER=1563387 and rau.USERID=0) or (roi_0.OWNER != 1563387 and rau.USERID=999 and  raot.ACLID not in (select ACLID from acluserrevoke where ACLID=raot.ACLID and (USERID=1563387))) or (roi_0.OWNER != 1563387 and (rau.USERID=1563387)))) group by roi_0.ID");
            pstmt.executeQuery();
            pstmt.close();
            pstmt = null;
        }
        // The elapsed time covers all 1000 iterations together, measured with currentTimeMillis.
        System.err.println("Ende : " + (System.currentTimeMillis() - t1));
    }
}
