/*
 * Re-declares every column whose type starts with longtext as longtext with collation
 * latin1_swedish_ci, keeping its NOT NULL and default. main loads the MariaDB driver, connects
 * with a fixed URL and calls update. update walks "show tables", reads each table's columns with
 * "show full fields", and runs one ALTER TABLE ... MODIFY per matching column. Unlike the column
 * pass, the table's own default collation is not changed. Any SQL error leaves update and is
 * printed by main.
 */
package valdator.roi.ejb.clients;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;

public class TestUpdateRoyiVersion_4_4_8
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

        // User and password go into the URL as query parameters, so DriverManager.getConnection
        // needs no separate login arguments.
        String cs = "jdbc:mariadb://" + dbserver + "/" + dbname
              + "?user=" + user + "&password=" + password
              + "&useUnicode=true&characterEncoding=latin1";

        //Established connection to DataSource
        Connection conn = DriverManager.getConnection(cs);
        System.err.println(conn.getCatalog());

        TestUpdateRoyiVersion_4_4_8 testUpdateRoyiVersion_4_4_8 = new TestUpdateRoyiVersion_4_4_8(conn);
        testUpdateRoyiVersion_4_4_8.update(conn);
        conn.close();
    }
    catch(Exception ex)
    {
      System.err.println("An exception has been intercepted");
      ex.printStackTrace();
    }
    System.err.println("Programm Ende");
  }

  public TestUpdateRoyiVersion_4_4_8(Connection conn)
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
        pstmt = conn.prepareStatement("show tables");
        rs = pstmt.executeQuery();
        if (rs != null)
        {
            while (rs.next())
            {
                // "show tables" yields one column of table names, read here by position.
                String tablename = rs.getString(1);

                PreparedStatement pstmtC = null;
                ResultSet rsC = null;
                try
                {
                    // The FULL form is needed because only it returns Collation, which is printed
                    // for each matched column.
                    pstmtC = conn.prepareStatement("show full fields from " + tablename);
                    rsC = pstmtC.executeQuery();
                    if (rsC != null)
                    {
                        while (rsC.next())
                        {
                            String columnName = rsC.getString("Field");
                            String type = rsC.getString("Type");
                            String collation = rsC.getString("Collation");
                            String key = rsC.getString("Key");
                            String nullable = rsC.getString("Null");
                            String def = rsC.getString("Default");
                            // Both sides are upper-cased and indexOf must be 0, which makes this a
                            // case-insensitive prefix test. "longtext" and "LONGTEXT" match,
                            // "mediumtext" does not. The current collation is not checked, so
                            // columns already collated latin1_swedish_ci are altered again.
                            if (type.toUpperCase().indexOf("longtext".toUpperCase()) == 0)
                            {
                                // Logs the table, column, type and current collation before the
                                // change, so the old collation can be seen in the output.
                                System.err.println(tablename + "." + columnName + "  " + type + "  :" + collation);
                                String pk = "";
                                // A primary key column, or any column reported with Null = NO,
                                // keeps NOT NULL in the rebuilt definition.
                                if (key.equalsIgnoreCase("PRI") || "NO".equalsIgnoreCase(nullable))
                                {
                                    pk = " NOT NULL ";
                                }
                                // The reported default is appended unquoted. A null Default adds
                                // no DEFAULT clause.
                                if (def != null)
                                {
                                    // MariaDB reports the default of a longtext column as its quoted literal.
                                    pk = pk + " DEFAULT " + def + " ";
                                }
                                // The type is hard-coded to longtext rather than taken from Type;
                                // NOT NULL and any default are carried over so that MODIFY keeps
                                // the column definition, including a valid primary key.
                                String alterTable = "alter table " + tablename + " modify " + columnName + "  longtext " + pk + " COLLATE latin1_swedish_ci";
                                PreparedStatement pstmtA = null;

                                try
                                {
                                    System.err.println(alterTable + ";");
                                    pstmtA = conn.prepareStatement(alterTable);
                                    pstmtA.execute();
                                }
                                finally
                                {
                                    // Closing in finally releases the statement even when execute
                                    // throws. The exception still leaves update, and the ALTERs
                                    // already run stay applied.
                                    if (pstmtA != null)
                                    {
                                        try
                                        {
                                            pstmtA.close();
                                            pstmtA = null;
                                        }
                                        catch (Exception e)
                                        {

                                        }
                                    }

                                }
                            }

                        }
                    }
                }
                finally
                {
                    // The column result set and statement for this table are closed before the
                    // next table is read. Close errors are ignored.
                    if (rsC != null)
                    {
                        try
                        {
                            rsC.close();
                            rsC = null;
                        }
                        catch (Exception e)
                        {
                        }
                    }

                    if (pstmtC != null)
                    {
                        try
                        {
                            pstmtC.close();
                            pstmtC = null;
                        }
                        catch (Exception e)
                        {
                        }
                    }

                    rsC = null;
                }
            }
        }
    }
    finally
    {
        // Closes the table list last, whether the loop finished or threw.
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
