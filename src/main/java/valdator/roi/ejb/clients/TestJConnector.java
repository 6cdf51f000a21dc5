/*
 * Checks how MariaDB matches and returns accented file names over a connection configured for
 * ISO-8859-1. test empties table tt and inserts ten names that differ in the accent and case of
 * their second letter. It then runs one LIKE query on tt and another on the globalobject table,
 * printing each matching name with the hex of its bytes. main opens the connection, prints the
 * catalog, runs the test and closes the connection.
 */
package valdator.roi.ejb.clients;

import valdator.commons.string.StringUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class TestJConnector {

  public static void main(String[] args) {
    try {
      Class.forName("org.mariadb.jdbc.Driver").newInstance();
          String dbserver = "dbserver.example:3306";
          String dbname = "roi";
          String user = "root";
          String password = "<db-password>";
          String cs = "jdbc:mariadb://" + dbserver + "/" + dbname + "?user=" + user + "&password=" + password;
          
          // The options are joined with & because the URL already has a query string holding the
          // user and password.
          cs += "&useUnicode=true&characterEncoding=ISO-8859-1";
          
          Connection conn = DriverManager.getConnection(cs);
          System.err.println(conn.getCatalog());
          TestJConnector testJConnector = new TestJConnector(conn);
          testJConnector.test();
          conn.close();
    }
    catch (Exception ex) {
      System.err.println("An exception has been intercepted");
      ex.printStackTrace();
    }

    System.err.println("Programm Ende");
  }
  
  private Connection conn=null;
  
  public TestJConnector(Connection conn){
      this.conn=conn;
  }
  
  
  
  public void test() throws Exception {
      // Deleting all rows first makes every run see only the ten names inserted below.
      PreparedStatement pstmtD = conn.prepareStatement("delete from tt");
      pstmtD.execute();
      pstmtD.close();
      pstmtD=null;
      
      // The names are SQL literals with no bound parameters, so the characters they hold depend on
      // the encoding used to compile this source, and the driver encodes them on the way to the
      // server.
      pstmtD = conn.prepareStatement("insert into tt (name) values ('Tást.txt')");
      pstmtD.execute();
      pstmtD.close();
      pstmtD=null;
      
      pstmtD = conn.prepareStatement("insert into tt (name) values ('Tast.txt')");
      pstmtD.execute();
      pstmtD.close();
      pstmtD=null;
      
      pstmtD = conn.prepareStatement("insert into tt (name) values ('Tàst.txt')");
      pstmtD.execute();
      pstmtD.close();
      pstmtD=null;
      
      pstmtD = conn.prepareStatement("insert into tt (name) values ('Test.txt')");
      pstmtD.execute();
      pstmtD.close();
      pstmtD=null;
      
      pstmtD = conn.prepareStatement("insert into tt (name) values ('Tést.txt')");
      pstmtD.execute();
      pstmtD.close();
      pstmtD=null;
      
      pstmtD = conn.prepareStatement("insert into tt (name) values ('Tèst.txt')");
      pstmtD.execute();
      pstmtD.close();
      pstmtD=null;
      
      pstmtD = conn.prepareStatement("insert into tt (name) values ('Tüst.txt')");
      pstmtD.execute();
      pstmtD.close();
      pstmtD=null;
      
      pstmtD = conn.prepareStatement("insert into tt (name) values ('TÜst.txt')");
      pstmtD.execute();
      pstmtD.close();
      pstmtD=null;
      
      pstmtD = conn.prepareStatement("insert into tt (name) values ('TySt.txt')");
      pstmtD.execute();
      pstmtD.close();
      pstmtD=null;
      
      pstmtD = conn.prepareStatement("insert into tt (name) values ('Tyxt.txt')");
      pstmtD.execute();
      pstmtD.close();
      pstmtD=null;
      
    PreparedStatement pstmt=null;
    StringUtils su = new StringUtils();
      
    System.err.println("Start");
    long time1 = System.currentTimeMillis();
    
    long count = 0;
    int x=0;
    
    // The pattern has no % or _, so LIKE compares whole names; which of the ten rows match depends
    // on whether the column's collation treats case and accents as equal or distinct.
    String likeName = "táST.txt";
    
    // getBytes uses the JVM default charset, so the printed hex reflects that charset, not the
    // connection encoding.
    System.err.println("Suche 6xx: "+su.toHexString(likeName.getBytes()));
    
    // The loop runs once, for x=0; its bound sets the repeat count.
    for(x=0;x<1;x++) {
        pstmt = conn.prepareStatement("select name from tt where name like ?");
        pstmt.setString(1, likeName);
        ResultSet rs = pstmt.executeQuery();
        while(rs.next()) {
            String n = rs.getString(1);
            byte b[] = n.getBytes();
            System.err.println("Name: "+rs.getString(1)+" (Hex : "+su.toHexString(b)+")");
            
        }
        pstmt.close();
    }
    
    System.err.println("Start go");
    
    likeName = "Tást.txt";
    System.err.println("Suche : "+su.toHexString(likeName.getBytes()));
    
    for(x=0;x<1;x++) {
        // The same whole-name LIKE is run against globalobject names, for comparison with the
        // results from tt.
        pstmt = conn.prepareStatement("select name from globalobject where name like ?");
        pstmt.setString(1, likeName);
        ResultSet rs = pstmt.executeQuery();
        while(rs.next()) {
            String n = rs.getString(1);
            byte[] b = n.getBytes();
            System.err.println("\nName: "+n+"\n");
            if (b != null && b.length > 0) {
                int len = b.length;
                System.err.println("Hex : "+su.toHexString(b));
                for (int ii =0 ;ii<len;ii++) {
                    // Bytes print as signed decimals, so any byte above 0x7F, such as a non-ASCII
                    // letter in a single-byte charset, appears negative.
                    System.err.print(b[ii]+" ");
                }
            }
            System.err.println("\n");
        }
        pstmt.close();
    }

  }

}
