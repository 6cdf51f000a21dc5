/*
 * Exercises bit-table helpers against a database over one JDBC connection with auto-commit off.
 * main fills a bit hash with 100000 values, writes it for one event bean and deletes expired
 * entries. It then deletes user entries batch by batch and commits once at the end. insertData is
 * a separate bulk loader that main does not call.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.common.EventAssistanceBean;
import valdator.roi.ejb.common.EventAssistanceUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Date;

public class TestBitTable
{

  public static void main (String[] args)
  {
    try
    {
      Class.forName ("org.mariadb.jdbc.Driver").newInstance();

      String dbserver = "192.168.0.1";
      String dbname = "roi";

      String user = "root";
      String password = "<password>";

      String cs = "jdbc:mariadb://" + dbserver + "/" + dbname + "?user=" + user + "&password=" + password;
      Connection conn = DriverManager.getConnection (cs);
      conn.setAutoCommit (false);

      printRowAndBit (conn);

      testUserData (conn);

      conn.commit ();
      conn.close ();
    } 
    catch (Exception ex)
    {
      System.out.println ("An exception has been intercepted");
      ex.printStackTrace ();
    }
    System.out.println ("Programm Ende");
  }
  
  private static void testUserData(Connection conn)throws Exception
  {
    EventAssistanceUtils ea = new EventAssistanceUtils (conn);
    // After deleting every returned id the method calls itself. It repeats until getUserIds yields
    // null or an empty list, adding a stack frame each round.
    ArrayList lArr=ea.getUserIds (200, 1000);
    if (lArr!=null && lArr.size ()>0)
    {
      int len=lArr.size ();
      for (int i=0;i<len;i++)
      {
        EventAssistanceBean eab=(EventAssistanceBean)lArr.get (i);
        System.err.println ("ID = "+eab.getId().longValue ());
        ea.deleteUserFromId (200,eab.getId());
      }
      testUserData(conn);
    }
    else
    {
      System.err.println ("User hat keine Daten");  
    }
  }
  
  private static void printRowAndBit(Connection conn) throws Exception
  {
    EventAssistanceUtils ea = new EventAssistanceUtils (conn);
    // time is taken once, so both printed durations count from the start of this method, and the
    // second includes the first.
    long time=new Date ().getTime ();

    ea.initBitHash();
    for (int i = 0; i <100000;i++)
    {
      ea.setBitHash (i);
    }
    System.err.println ("time set Bit = " + (new Date ().getTime () - time));
    System.err.println ("getHashCount() = "+ea.getHashCount());
    
    EventAssistanceBean eab=new EventAssistanceBean();
    // The bean id is the current time in milliseconds.
    eab.setId (new Long(new Date ().getTime ()));
    eab.setType ("create");
    eab.setClassName ("GlobalObject");
    ea.insertBitHashToDB (eab, false);
    System.err.println ("time = " + (new Date ().getTime () - time));   
    
    ea.deleteExpirationObjects ();
  }

  public static void insertData (Connection conn) throws Exception
  {

    PreparedStatement pstmt = conn.prepareStatement (
        "insert into bittest (id,subid,bitvalue_1) values (?,?,?)");

    conn.setAutoCommit (false);
    // Rows get ids 10000001 through 11000000, subid cycling 1 to 9 then 0, and bitvalue_1 equal to
    // i. Every 10000 rows the batch is sent and committed, 100 times in all. The calls after the
    // loop send any remainder, which is none for this count.
    for (int i = 1; i <= 1000000;i++)
    {
      pstmt.setLong (1, 10000000+i);
      pstmt.setLong (2, i%10);
      pstmt.setLong (3, i);
      pstmt.addBatch ();
      if (i%10000==0)
      {
        System.err.println ("i = " + i);
        pstmt.executeBatch ();
        pstmt.clearBatch ();
        conn.commit ();
      }
    }  
    pstmt.executeBatch ();
    pstmt.clearBatch ();
    conn.commit ();

    pstmt.close ();
  }

}
