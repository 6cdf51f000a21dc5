/*
 * Sets RIGHTOBJECTNAME in FOLDERPATHRELATIONOBJECT to the lower-cased NAME of the globalobject
 * that the matching RELATIONOBJECT row points to through RIGHTOBJECT. main connects with a fixed
 * MariaDB URL, turns off auto-commit, calls update and commits, so all row updates form one
 * transaction. update reads the three-table join and issues one UPDATE per joined row. If update
 * throws, commit is skipped and main only prints the exception.
 */
package valdator.roi.ejb.clients;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;

public class TestUpdateRoyiVersion_4_4_9
{

  private Connection conn = null;

  public static void main(String[] args)
  {
    try
    {
        // registering ClientDriver
        java.lang.Class.forName("org.mariadb.jdbc.Driver").newInstance();
        String dbserver = "roihost:3306";
        String dbname = "roi";
        String user = "root";
        String password = "<db-password>";

        String cs = "jdbc:mariadb://" + dbserver + "/" + dbname
              + "?user=" + user + "&password=" + password
              + "&useUnicode=true&characterEncoding=latin1";

        //Established connection to DataSource
        Connection conn = DriverManager.getConnection(cs);
        System.err.println(conn.getCatalog());

        TestUpdateRoyiVersion_4_4_9 testUpdateRoyiVersion_4_4_9 = new TestUpdateRoyiVersion_4_4_9(conn);
        // With auto-commit off, none of the updates are committed unless update returns normally
        // and the commit below runs.
        conn.setAutoCommit(false);

        testUpdateRoyiVersion_4_4_9.update(conn);

        conn.commit();
        conn.close();
    }
    catch(Exception ex)
    {
      System.err.println("An exception has been intercepted");
      ex.printStackTrace();
    }
    System.err.println("Programm Ende");
  }

  public TestUpdateRoyiVersion_4_4_9(Connection conn)
  {
    this.conn = conn;
  }

  public void update(Connection conn) throws Exception
  {
    Hashtable tableOkHash = new Hashtable();

    PreparedStatement pstmt = null;
    ResultSet rs = null;
    try
    {
        int count = 0;
        // An inner join on two keys: only FOLDERPATHRELATIONOBJECT rows whose id exists in
        // RELATIONOBJECT, and whose RIGHTOBJECT exists in globalobject, are selected and updated.
        pstmt = conn.prepareStatement("select "
                                              + " a.id, "
                                              + " a.RIGHTOBJECT, "
                                              + " b.RIGHTOBJECTNAME, "
                                              + " c.NAME "
                                              + " from "
                                              + "  RELATIONOBJECT a, "
                                              + "  FOLDERPATHRELATIONOBJECT b, "
                                              + "  globalobject c "
                                              + "where "
                                              + "  a.id = b.id  "
                                              + " and "
                                              + "  a.RIGHTOBJECT = c.id");
        rs = pstmt.executeQuery();
        if (rs != null)
        {
            while (rs.next())
            {
                count++;
                // Progress is printed after every 1000 rows, for example at 1000 and 2000. A run
                // of 999 rows prints nothing here.
                if ((count % 1000) == 0)
                {
                    System.err.println("Update RIGHTOBJECTNAME COUNT : " + count);
                }

                long id = rs.getLong(1);
                long rightObjectId = rs.getLong(2);
                String rightObjectName = rs.getString(3);
                String goName = rs.getString(4);

                PreparedStatement pstmtU = null;

                try
                {
                    // The UPDATE runs on the same connection while the join's result set is still
                    // open, and a new statement is prepared and closed for each row.
                    pstmtU = conn.prepareStatement("update FOLDERPATHRELATIONOBJECT  set RIGHTOBJECTNAME=? where id = ?");
                    // A null NAME throws NullPointerException here, which leaves update before the
                    // commit. Lower-casing means a name such as "Sales" is stored as "sales".
                    pstmtU.setString(1, goName.toLowerCase());
                    pstmtU.setLong(2, id);
                    pstmtU.executeUpdate();
                }
                finally
                {
                    if (pstmtU != null)
                    {
                        try
                        {
                            pstmtU.close();
                            pstmtU = null;
                        }
                        catch (Exception e)
                        {

                        }
                    }
                }
            }
        }
    }
    finally
    {
        // Closes the join's result set and statement whether the loop finished or threw. Close
        // errors are ignored.
        if (rs != null)
        {
            try
            {
                rs.close();
                rs = null;
            }
            catch (Exception e)
            {

            }
        }
        if (pstmt != null)
        {
            try
            {
                pstmt.close();
                pstmt = null;
            }
            catch (Exception e)
            {

            }
        }
    }


  }

}
