/*
 * Adds a named index to a database table unless an index with that name already exists. It uses a
 * JDBC connection that is either opened from command-line style arguments or passed in. test
 * supplies one fixed table, index and column and hands them to addIndex. addIndex first lists the
 * table's indexes and runs an ALTER TABLE only when none matches. closeConnection comes last,
 * after which the instance holds no connection.
 */
package valdator.roi.ejb.clients;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class TestAlterTableAddIndex
{
  private Connection conn = null;
  /**
   * Expects args in the order driver class, user, password, connection string. Any failure is
   * caught and leaves conn null, and with conn null addIndex does nothing.
   */
  public TestAlterTableAddIndex (String args[])
  {
    try
    {
      Class.forName (args[0]).newInstance();
      String user = args[1];
      String password = args[2];
      String cs = args[3];
      conn = DriverManager.getConnection (cs, user, password);
    }
    catch (Exception e)
    {
      ;
    }
  }
  
  public TestAlterTableAddIndex(Connection conn)
  {
    this.conn=conn;
  }

  public void test () throws Exception
  {
    String tablename="USERPROFILEOBJECT";
    String indexname="DUO_USERPROFILEOBJECT_IDX";
    String indexcol="DIRECTORYUSEROBJECT";
    addIndex(conn, tablename, indexname, indexcol);
  }
  
  
  public void addIndex(Connection conn, String tablename, String indexname, String indexcol) throws Exception
  {
    if (this.conn!=null && tablename!=null && indexname!=null && indexcol!=null)
    {
      boolean addIndex=true;
      PreparedStatement pstmtS = conn.prepareStatement ("show index from "+tablename);
      ResultSet rs = pstmtS.executeQuery ();
      if (rs != null)
      {
        while (rs.next ()) {
          String Key_name = rs.getString ("Key_name");
          // The match ignores case, so an existing index whose name differs only in case also
          // suppresses the ALTER. The scan stops at the first matching row.
          if (Key_name.equalsIgnoreCase(indexname)) {
            addIndex=false;
            break;
          }
        }
        rs.close ();
        rs = null;
      }
      pstmtS.close ();
      pstmtS = null;
      if (addIndex)
      {
        // With test's values this yields ALTER TABLE USERPROFILEOBJECT ADD INDEX
        // DUO_USERPROFILEOBJECT_IDX (DIRECTORYUSEROBJECT). The names are pasted in as text, so
        // each must be a plain identifier.
        String alterindex="ALTER TABLE "+tablename+" ADD INDEX "+indexname+" ("+indexcol+")"; 
        PreparedStatement pstmt = conn.prepareStatement (alterindex);
        System.err.println("add index : "+alterindex);
        pstmt.execute ();
        pstmt.close ();
        pstmt = null;
      }
      else
      {
        System.err.println("Index "+tablename+"."+indexname+"("+indexcol+") schon vorhanden");
      }
    }
  }
  
  public void closeConnection() throws Exception
  {
    // conn is set to null right after closing, so a second call would fail on the null reference.
    conn.close();
    conn=null;
  }
  
  public static void main(String[] args)
  {
    try
    {
      TestAlterTableAddIndex testAlterTableAddIndex = new TestAlterTableAddIndex(
          new String[]{
              "org.mariadb.jdbc.Driver",
              "root",
              "<password>",
              "jdbc:mariadb://db.example:3306/roi"});
          testAlterTableAddIndex.test();
      testAlterTableAddIndex.closeConnection();
    }
    catch (Exception ex)
    {
      System.err.println ("An exception has been intercepted");
      ex.printStackTrace ();
    }
    System.err.println ("Programm Ende");
  }
}
