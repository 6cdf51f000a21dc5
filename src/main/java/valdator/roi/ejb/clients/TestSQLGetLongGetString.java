/*
 * Measures how long it takes to read rows of globalobject through JDBC when all 19 selected
 * columns are fetched as strings. main opens a MariaDB connection, prints the current catalog and
 * hands the connection to an instance that keeps it for its test methods, of which only test1 is
 * run. test and test1 run the same query repeatedly and re-prepare it on each pass. Both count the
 * rows read over all passes and print the elapsed milliseconds with that total.
 */
package valdator.roi.ejb.clients;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class TestSQLGetLongGetString {
   
   private Connection conn = null;
   
   public static void main(String[] args)
   {
      try {
      
         Class.forName("org.mariadb.jdbc.Driver").newInstance();
                              
         String dbserver = "db.example:3306";
         String dbname = "roi";
         String user = "root";
         String password = "<password>";
         
         // Besides the credentials, the URL asks the driver for Unicode handling with ISO-8859-1
         // as the character encoding and turns on its prepared statement cache.
         String cs = "jdbc:mariadb://"+dbserver+"/"+dbname+"?user="+user+"&password="+password+"&useUnicode=true&characterEncoding=ISO-8859-1&cachePrepStmts=true";
         
         Connection conn = DriverManager.getConnection(cs);
         
         System.err.println(conn.getCatalog());
         
         TestSQLGetLongGetString testSQLGetLongGetString = new TestSQLGetLongGetString(conn);
         
         testSQLGetLongGetString.test1();
         
         conn.close();
         
      }
      catch (Exception ex)
      {
        System.err.println("An exception has been intercepted");
        ex.printStackTrace();
      }
      
      System.err.println("Programm Ende");
   }
   
   public TestSQLGetLongGetString(Connection conn)
   {
      this.conn = conn;
   }
   
   /**
    * Runs the query 100 times over ids below 1500000. count sums the rows of every pass, so 2000
    * matching rows give count = 200000.
    */
   public void test() throws Exception
   {
      System.err.println("Start");
      
      long t1 = System.currentTimeMillis();
      long count = 0;
      
      for (int x = 0 ; x < 100 ; x++)
      {
         PreparedStatement pstmt = conn.prepareStatement(
                                                "select "+
                                                "roi_0.ID,"+
                                                "roi_0.OWNER,"+
                                                "roi_0.CREATOR,"+
                                                "roi_0.LASTMODIFIER,"+
                                                "roi_0.CLASSID,"+
                                                "roi_0.ACL,"+
                                                "roi_0.CREATEDATE,"+
                                                "roi_0.LASTMODIFYDATE,"+
                                                "roi_0.DELETOR,"+
                                                "roi_0.LOCKSTATE,"+
                                                "roi_0.FLAGS,"+
                                                "roi_0.SYSTEMFLAGS,"+
                                                "roi_0.LOCKEDFORSESSION,"+
                                                "roi_0.MAINOBJECT,"+
                                                "roi_0.EXPIRATIONDATE,"+
                                                "roi_0.ISFOLDER,"+
                                                "roi_0.OBJECTTEXTKEY,"+
                                                "roi_0.NAME,"+
                                                "roi_0.DESCRIPTION "+
                                                "from globalobject roi_0 where id < 1500000");
         
         
         ResultSet rs = pstmt.executeQuery();

         while (rs.next())
         {
            // Each of the 19 selected columns is read by position as a string and the value is
            // discarded, so the timing includes converting every column.
            for (int i = 1 ; i <= 19 ; i++)
            {
               rs.getString(i);
            }
            
            count++;

            // Only the first pass prints names starting with Gesch, so the output appears once
            // rather than on every pass. A null NAME is skipped before startsWith is called.
            if (x == 0)
            {
               String name = rs.getString("NAME");
               
               if (name != null)
                  if (name.startsWith("Gesch"))
                     System.err.println("Name : "+name);
            }
         }
         
         // Closing the statement also closes its result set before the next pass prepares the
         // query again.
         pstmt.close();
      }
      
      System.err.println("Time = "+(System.currentTimeMillis() - t1) + ", count = "+count);

   }

   /**
    * Same measurement as test, but with 1000 passes over ids below 100000. For example, 300
    * matching rows give count = 300000.
    */
   public void test1() throws Exception
   {
      System.err.println("Start");
      
      long t1 = System.currentTimeMillis();
      long count = 0;
      

     for (int x = 0 ; x < 1000 ; x++)
      {
                              
        PreparedStatement pstmt = conn.prepareStatement(
                                                   "select "+
                 "roi_0.ID,"+
                 "roi_0.OWNER,"+
                 "roi_0.CREATOR,"+
                 "roi_0.LASTMODIFIER,"+
                 "roi_0.CLASSID,"+
                 "roi_0.ACL,"+
                 "roi_0.CREATEDATE,"+
                 "roi_0.LASTMODIFYDATE,"+
                 "roi_0.DELETOR,"+
                 "roi_0.LOCKSTATE,"+
                 "roi_0.FLAGS,"+
                 "roi_0.SYSTEMFLAGS,"+
                 "roi_0.LOCKEDFORSESSION,"+
                 "roi_0.MAINOBJECT,"+
                 "roi_0.EXPIRATIONDATE,"+                                             
                 "roi_0.ISFOLDER,"+
                 "roi_0.OBJECTTEXTKEY,"+
                 "roi_0.NAME,"+
                 "roi_0.DESCRIPTION "+
                 "from globalobject roi_0 where id < 100000");

        ResultSet rs = pstmt.executeQuery();
        while (rs.next())
        {
           for (int i = 1 ; i <= 19 ; i++)
           {
            rs.getString(i);
           }
           
            count++;

           if (x == 0)
           {
              String name = rs.getString("NAME");
              
              if (name != null)
                 if (name.startsWith("Gesch"))
                    System.err.println("Name : "+name);
           }
        }
         
        pstmt.close();
     }
      
      System.err.println("Time = "+(System.currentTimeMillis() - t1) + ", count = "+count);

   }
   
   /**
    * Reads a column as a string and parses it into a Long. A null or non-numeric value makes the
    * Long constructor throw NumberFormatException.
    */
   private Long getMyLong(ResultSet rs, String name) throws Exception
   {
       return new Long(rs.getString(name));
   }

   private Long getMyLong(ResultSet rs, int pos) throws Exception
   {
       return new Long(rs.getString(pos));
   }
}
