/*
 * Times inserting 1000 rows into each of the four tables a, b, c and d over a MariaDB JDBC
 * connection, committing once per row index. test truncates the tables, turns off auto-commit,
 * runs the insert strategy chosen by the outer counter x and prints the elapsed milliseconds. The
 * strategies compare per-row prepared statements with many or two columns, MariaDB's INSERT ...
 * SET form, positional VALUES, single-row batches, literal SQL and one Statement batch covering
 * all four tables.
 */
package valdator.roi.ejb.clients;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;

public class TestInsertBatch {

  public static void main(String[] args) {
    try {
      Class.forName("org.mariadb.jdbc.Driver").newInstance();
          String dbserver = "dbserver.example:3306";
          String dbname = "roi";
          String user = "root";
          String password = "<db-password>";
          // User and password are carried as query parameters of the JDBC URL rather than passed
          // to getConnection separately.
          String cs = "jdbc:mariadb://" + dbserver + "/" + dbname + "?user=" + user + "&password=" + password;
          Connection conn = DriverManager.getConnection(cs);    
      test(conn);
      conn.close();
    }
    catch (Exception ex) {
      System.err.println("An exception has been intercepted");
      ex.printStackTrace();
    }

    System.err.println("Programm Ende");
  }
  
  public static void test(Connection conn) throws Exception {
      PreparedStatement pstmt = null;

      System.err.println("Starte");
      
      // x selects the insert strategy in the inner loop. With bounds 1 to 1 only the x==1 branch
      // runs; widening the bounds to 1..6 times each strategy in turn, each after fresh truncates.
      for (int x=1;x<=1;x++) {
      // Each pass starts from empty tables, so every pass inserts ids 0 to 999 into the same
      // starting state and the timings are comparable.
      pstmt = conn.prepareStatement("truncate a");
      pstmt.execute();
      pstmt.close();
      pstmt = null;
      pstmt = conn.prepareStatement("truncate b");
      pstmt.execute();
      pstmt.close();
      pstmt = null;
      pstmt = conn.prepareStatement("truncate c");
      pstmt.execute();
      pstmt.close();
      pstmt = null;
      pstmt = conn.prepareStatement("truncate d");
      pstmt.execute();
      pstmt.close();
      pstmt=null;
      
      
      // With auto-commit off, the commit at the end of each inner iteration groups the inserts for
      // one i into one transaction, giving 1000 commits per pass.
      conn.setAutoCommit(false);
      
          
      System.err.println("Starte insert : "+x);
      // The timer starts after the truncates, so only the inserts and commits are measured.
      long t1 = System.currentTimeMillis();
      for(int i=0;i<1000;i++) {
        if (x==1) {
        // Progress is printed every 100 rows, at i=0, 100, and so on up to 900.
        if(i%100 == 0) {
          System.err.println("i="+i);
        }
          
        // A new statement is prepared for every row. Parameter 1 is id, 2 is a, 3 to 16 are
        // i1..i14, and 17 to 21 are name..name4. For i=7 every numeric column gets 7 and every
        // text column gets "a7".
        pstmt = conn.prepareStatement("insert into a (id,a,i1,i2,i3,i4,i5,i6,i7,i8,i9,i10,i11,i12,i13,i14,name,name1,name2,name3,name4) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        pstmt.setLong(1, i);
        String s = "a"+i;
        pstmt.setString(2, s);
        pstmt.setLong(3, i);
        pstmt.setLong(4, i);
        pstmt.setLong(5, i);
        pstmt.setLong(6, i);
        pstmt.setLong(7, i);
        pstmt.setLong(8, i);
        pstmt.setLong(9, i);
        pstmt.setLong(10, i);
        pstmt.setLong(11, i);
        pstmt.setLong(12, i);
        pstmt.setLong(13, i);
        pstmt.setLong(14, i);
        pstmt.setLong(15, i);
        pstmt.setLong(16, i);
        pstmt.setString(17, s);
        pstmt.setString(18, s);
        pstmt.setString(19, s);
        pstmt.setString(20, s);
        pstmt.setString(21, s);
        pstmt.execute();
        pstmt.close();
        pstmt = null;
        
        pstmt = conn.prepareStatement("insert into b (id,b) values (?,?)");
        pstmt.setLong(1, i);
        pstmt.setString(2, "b"+i);
        pstmt.execute();
        pstmt.close();
        pstmt = null;
        
        pstmt = conn.prepareStatement("insert into c (id,c) values (?,?)");
        pstmt.setLong(1, i);
        pstmt.setString(2, "c"+i);
        pstmt.execute();
        pstmt.close();
        pstmt = null;
        
        pstmt = conn.prepareStatement("insert into d (id,d) values (?,?)");
        pstmt.setLong(1, i);
        pstmt.setString(2, "d"+i);
        pstmt.execute();
        pstmt.close();
        pstmt = null;
        
        
        
        } else if (x==5) {
         // MariaDB's INSERT ... SET form names each column next to its value instead of using a
         // column list.
         pstmt = conn.prepareStatement("insert a set id=?,a=?");
        pstmt.setLong(1, i);
        pstmt.setString(2, "a"+i);
        pstmt.execute();
        pstmt.close();
        pstmt = null;
        
        pstmt = conn.prepareStatement("insert b set id=?,b=?");
        pstmt.setLong(1, i);
        pstmt.setString(2, "b"+i);
        pstmt.execute();
        pstmt.close();
        pstmt = null;
        
        pstmt = conn.prepareStatement("insert c set id=?,c=?");
        pstmt.setLong(1, i);
        pstmt.setString(2, "c"+i);
        pstmt.execute();
        pstmt.close();
        pstmt = null;
        
        pstmt = conn.prepareStatement("insert d set id=?,d=?");
        pstmt.setLong(1, i);
        pstmt.setString(2, "d"+i);
        pstmt.execute();
        pstmt.close();
        pstmt = null;
        
        } else if (x==6) {
         // Without a column list, the two values bind to the table's first columns in declared
         // order.
         pstmt = conn.prepareStatement("insert a values (?,?)");
        pstmt.setLong(1, i);
        pstmt.setString(2, "a"+i);
        pstmt.execute();
        pstmt.close();
        pstmt = null;
        
        pstmt = conn.prepareStatement("insert b values (?,?)");
        pstmt.setLong(1, i);
        pstmt.setString(2, "b"+i);
        pstmt.execute();
        pstmt.close();
        pstmt = null;
        
        pstmt = conn.prepareStatement("insert c values (?,?)");
        pstmt.setLong(1, i);
        pstmt.setString(2, "c"+i);
        pstmt.execute();
        pstmt.close();
        pstmt = null;
        
        pstmt = conn.prepareStatement("insert d values (?,?)");
        pstmt.setLong(1, i);
        pstmt.setString(2, "d"+i);
        pstmt.execute();
        pstmt.close();
        pstmt = null;
        
        } else if (x==4) {
        pstmt = conn.prepareStatement("insert into a (id,a) values (?,?)");
        pstmt.setLong(1, i);
        pstmt.setString(2, "a"+i);
        // Each statement holds a batch of exactly one row, so every executeBatch sends a single
        // insert.
        pstmt.addBatch();
        pstmt.executeBatch();
        pstmt.close();
        pstmt = null;
        
        pstmt = conn.prepareStatement("insert into b (id,b) values (?,?)");
        pstmt.setLong(1, i);
        pstmt.setString(2, "b"+i);
        pstmt.addBatch();
        pstmt.executeBatch();
        pstmt.close();
        pstmt = null;
        
        pstmt = conn.prepareStatement("insert into c (id,c) values (?,?)");
        pstmt.setLong(1, i);
        pstmt.setString(2, "c"+i);
        pstmt.addBatch();
        pstmt.executeBatch();
        pstmt.close();
        pstmt = null;
        
        pstmt = conn.prepareStatement("insert into d (id,d) values (?,?)");
        pstmt.setLong(1, i);
        pstmt.setString(2, "d"+i);
        pstmt.addBatch();
        pstmt.executeBatch();
        pstmt.close();
        pstmt = null;
        
        
        
        } else if (x==2) {
        // Values are concatenated into the SQL text, so nothing is bound; for i=3 the first
        // statement is insert into a (id,a) values (3,'a3').
        pstmt = conn.prepareStatement("insert into a (id,a) values ("+i+",'a"+i+"')");
        pstmt.execute();
        pstmt.close();
        pstmt = null;
        
        
        pstmt = conn.prepareStatement("insert into b (id,b) values ("+i+",'b"+i+"')");
        pstmt.execute();
        pstmt.close();
        pstmt = null;
        
        pstmt = conn.prepareStatement("insert into c (id,c) values ("+i+",'c"+i+"')");
        pstmt.execute();
        pstmt.close();
        pstmt = null;
        
        pstmt = conn.prepareStatement("insert into d (id,d) values ("+i+",'d"+i+"')");
        pstmt.execute();
        pstmt.close();
        pstmt = null;
        
        
        
        } else if (x==3) {
          // One Statement carries all four inserts for this i and sends them together with
          // executeBatch.
          Statement stmt = conn.createStatement();
          stmt.addBatch("insert into a (id,a) values ("+i+",'a"+i+"')");
          stmt.addBatch("insert into b (id,b) values ("+i+",'b"+i+"')");
          stmt.addBatch("insert into c (id,c) values ("+i+",'c"+i+"')");
          stmt.addBatch("insert into d (id,d) values ("+i+",'d"+i+"')");
          stmt.executeBatch();
          // clearBatch empties the statement's batch before the statement is closed.
          stmt.clearBatch();
          stmt.close();
          stmt = null;
        }
        conn.commit();
      }
      System.err.println("Ende : "+(System.currentTimeMillis()-t1));
      // Auto-commit is restored at the end of each pass, and the next pass turns it off again
      // after truncating.
      conn.setAutoCommit(true);
      }
  }

}
