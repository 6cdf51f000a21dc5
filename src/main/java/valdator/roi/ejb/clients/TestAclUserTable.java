/*
 * Fills a test table over a MariaDB connection, inside one transaction, with 1000 rows that pair
 * sequential ACL ids with user ids cycling through a fixed range. main connects with fixed
 * settings, turns auto-commit off, starts the transaction, calls buildAclUserTableTest and
 * commits.
 */
package valdator.roi.ejb.clients;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;

public class TestAclUserTable {

  public TestAclUserTable() {
  }

  public static void main(String[] args)
  {
    try {
      Class.forName("org.mariadb.jdbc.Driver").newInstance();
      String dbserver = "192.168.109.112";
      String dbname = "roi";
      String user = "root";
      String password = "PASSWORD_PLACEHOLDER";

      String cs =
        "jdbc:mariadb://"+dbserver+"/"+dbname+"?user="+user+"&password="+password;

      Connection conn = DriverManager.getConnection(cs);
      Statement stat = conn.createStatement();
      conn.setAutoCommit(false);
      // With auto-commit off and an explicit transaction, none of the inserts becomes visible
      // until the COMMIT below.
      stat.execute("START TRANSACTION");
      
      buildAclUserTableTest(conn);

      stat.execute("COMMIT");
      stat.close();
      conn.close();
      
    }
    catch (Exception ex)
    {
      System.out.println("An exception has been intercepted");
      ex.printStackTrace();
    }
    System.out.println("Programm Ende");
  }


  public static void buildAclUserTableTest(Connection conn) throws Exception {
    long userIdSequence = 1;
    long aclIdSequence  = 1;

    String insert = "insert into aclusertabletest (ACLID, USERID) VALUES (?,?)";
    insert = "insert into acluserrevoketabletest (ACLID, USERID) VALUES (?,?)";
    userIdSequence = 1;
    aclIdSequence  = 1;
    // One prepared statement against acluserrevoketabletest is reused for all 1000 inserts, each
    // executed separately.
    PreparedStatement pstmt = conn.prepareStatement(insert);
    for(int aclI=0;aclI<1000;aclI++) {
      pstmt.setLong(1,aclIdSequence);
      // USERID cycles from 1 to 998: sequence 1 gives 2, 997 gives 998, 998 gives 1, and 1000
      // gives 3. ACLID runs from 1 to 1000.
      pstmt.setLong(2,(userIdSequence % 998) + 1);
      pstmt.execute();
      System.err.println("ACL Nr: "+aclI);
      aclIdSequence++;
      userIdSequence++;
    }
  }

}
