/*
 * Connects to a MariaDB database and runs a fixed series of statements over one connection,
 * printing the details of each SQLException instead of stopping. test runs five steps in order: it
 * copies all globalobject ids into totextindex, inserts two rows into sqltest, then updates the
 * row with id 100 twice. Each step has its own catch, so a failing statement only skips the rest
 * of that step.
 */
package valdator.roi.ejb.clients;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class TestSQLException {

   public static void main(String[] args)
   {
      try {
      
         // Loading the driver class by name lets it register itself with DriverManager before
         // getConnection looks for a driver that accepts the jdbc:mariadb URL.
         Class.forName("org.mariadb.jdbc.Driver").newInstance();
                              
         String dbserver = "db.example";
         String dbname = "roi";
         String user = "root";
         String password = "<password>";
         
         // User and password are passed as query parameters of the URL, so getConnection needs no
         // separate credentials.
         String cs = "jdbc:mariadb://"+dbserver+"/"+dbname+"?user="+user+"&password="+password;
         
         Connection conn = DriverManager.getConnection(cs);

         test(conn);
         conn.close();
      }
      catch (Exception ex)
      {
        System.out.println("An exception has been intercepted");
        ex.printStackTrace();
      }
      
      System.out.println("Programm Ende");

   }
   
   private static void test(Connection conn) throws Exception
   {
      try
      {
         // Auto-commit is never switched back on, so this step and every later one run with manual
         // commit, and only this step calls commit.
         conn.setAutoCommit(false);
         PreparedStatement pstmt = conn.prepareStatement("select id from globalobject");
         ResultSet rs = pstmt.executeQuery();
         
         PreparedStatement pstmt1 = conn.prepareStatement("insert into totextindex (id) values (?)");
         
         // Each selected id is inserted with its own execute call, one round trip per row, and
         // none of the inserts is committed until the commit below.
         while (rs.next())
         {
            pstmt1.setLong(1, rs.getLong(1));
            
            pstmt1.execute();
         }
         
         conn.commit();
         
         pstmt.close();
         
      }
      catch (SQLException e)
      {
         // Prints the vendor error code, the SQLState and the message. Exceptions other than
         // SQLException leave test and reach the handler in main.
         System.err.println("Exception = "+e.getErrorCode()+" , SQLState = "+e.getSQLState()+", Message = "+e.getMessage());
      }
   
      try
      {
         PreparedStatement pstmt = conn.prepareStatement("insert into sqltest (id,subid,bitvalue_1) values (?,?,?)");
         pstmt.setLong(1,200);
         pstmt.setLong(2,1000000000);
         pstmt.setLong(3,1);
         
         pstmt.execute();
         pstmt.close();
         
      }
      catch (SQLException e)
      {
         System.err.println("Exception = "+e.getErrorCode()+" , SQLState = "+e.getSQLState()+", Message = "+e.getMessage());
      }

      try
      {
         PreparedStatement pstmt = conn.prepareStatement("insert into sqltest (id,subid,bitvalue_1) values (?,?,?)");
         pstmt.setLong(1,100);
         pstmt.setLong(2,100);
         pstmt.setLong(3,1);
          
         pstmt.execute();
         pstmt.close();
      }
      catch (SQLException e)
      {
         System.err.println("Exception = "+e.getErrorCode()+" , SQLState = "+e.getSQLState()+", Message = "+e.getMessage());
      }

      try
      {
         // Targets id 100, the row the step above inserts. If no row matches, the update succeeds
         // and changes nothing.
         PreparedStatement pstmt = conn.prepareStatement("update sqltest set subid = ? where id = ?");
         pstmt.setLong(1,100);
         pstmt.setLong(2,100);
          
         pstmt.execute();
         pstmt.close();
      }
      catch (SQLException e)
      {
         System.err.println("Exception = "+e.getErrorCode()+" , SQLState = "+e.getSQLState()+", Message = "+e.getMessage());
      }
      
      try
      {
         PreparedStatement pstmt = conn.prepareStatement("update sqltest set mystring = ? where id = ?");
         pstmt.setString(1, "jhkjhkj hkjh kjhkjhkjhkj kjhkjhkjh kjhkjh  fdkfh ghfkgjfkjghkfghk hgfhghfgkfdhg khfgkhfdg kjhfkjgkfdj ghkjfhgkhfgkhfgkhfd kghdfkhg dhdfhg kfdh gkfdjhg kjfdhg kjfdhk jhfdk fkgfdg hfdkg hkfgh kjfd kjfdg kjfdg kjdkjhfdkjg fdg fdkg fdkjg fdkjg kjfdhg kfdhg kjdkhf khfdg kjfgkfkjghkf ghkjfdg hkfdh kjfdg d hggjhgjhg");
         pstmt.setLong(2, 100);
         pstmt.executeUpdate();
         pstmt.close();
      }
      catch (SQLException e)
      {
         System.err.println("Exception = "+e.getErrorCode()+" , SQLState = "+e.getSQLState()+", Message = "+e.getMessage());
      }      
   }

}
