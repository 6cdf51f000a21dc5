/*
 * Times 1000 small transactions that each insert one row into go and one into FO with the same id.
 * main connects to a MariaDB database, wraps the connection in an instance and runs testInsert,
 * which prints the elapsed milliseconds at the end.
 */
package valdator.roi.ejb.clients;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

public class TestSQLSelectInsertBatch {
   
   private Connection conn = null;
   
   public TestSQLSelectInsertBatch(Connection conn)
   {
      this.conn = conn;
   }
   
   private void testInsert() throws Exception
   {
      long time = System.currentTimeMillis();
      
      for (int i = 0 ; i < 1000 ; i++)
      {
         // With auto-commit off, the two inserts of each pass wait for the commit at the end of
         // that pass. After the first pass this call changes nothing.
         conn.setAutoCommit(false);
         
         PreparedStatement pstmt = conn.prepareStatement("insert into go (ID,CLASSID,NAME,DESCRIPTION,OWNER,ACL,CREATEDATE,CREATOR,LASTMODIFYDATE,LASTMODIFIER,DELETOR,LOCKSTATE,FLAGS,LOCKEDFORSESSION,MAINOBJECT,EXPIRATIONDATE,ISFOLDER,OBJECTTEXTKEY) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
         // Ids run from 0 to 999 and the name follows the id, as in Name 7 for id 7. The other
         // numeric columns get the same constants on every row.
         pstmt.setLong(1,i);
         pstmt.setLong(2,1);
         pstmt.setString(3,"Name "+i);
         pstmt.setString(4,"");
         pstmt.setLong(5,10);
         pstmt.setLong(6,11);
         pstmt.setLong(7,12);
         pstmt.setLong(8,13);
         pstmt.setLong(9,14);
         pstmt.setLong(10,15);
         pstmt.setLong(11,16);
         pstmt.setLong(12,17);
         pstmt.setLong(13,18);
         pstmt.setLong(14,19);
         pstmt.setLong(15,20);
         pstmt.setLong(16,21);
         pstmt.setLong(17,22);
         pstmt.setString(18,"x.y.z");
         pstmt.executeUpdate();
         pstmt.close();
         
         // The FO row gets the same id as the go row written just before it.
         pstmt = conn.prepareStatement("insert into FO (ID,AREANAME) values (?,?)");
         pstmt.setLong(1,i);
         pstmt.setString(2,"xxx");
         pstmt.executeUpdate();
         pstmt.close();
         
         // One commit per pass makes 1000 commits in all, and the printed time includes them.
         conn.commit();
      }
      
      System.err.println("Time = "+(System.currentTimeMillis() - time));
   }

   public static void main(String[] args) {
      try {
            
         Class.forName("org.mariadb.jdbc.Driver").newInstance();
                     
         String dbserver = "db.example";
         String dbname = "roi";
         String user = "root";
         String password = "<password>";
         
         String cs = "jdbc:mariadb://"+dbserver+"/"+dbname+"?user="+user+"&password="+password;
         
         Connection conn = DriverManager.getConnection(cs);
         
         TestSQLSelectInsertBatch testSQLSelectInsertBatch = new TestSQLSelectInsertBatch(conn);
         
         testSQLSelectInsertBatch.testInsert();
         
         conn.close();
         
            
      } catch (Exception ex) {
         System.out.println("An exception has been intercepted");
         ex.printStackTrace();
      }
      
      System.out.println("Programm Ende");
   
   }

}
