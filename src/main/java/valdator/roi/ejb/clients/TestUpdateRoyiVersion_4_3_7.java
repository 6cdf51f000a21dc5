/*
 * Changes every column collated latin1_swedish_ci in the database to latin1_german1_ci, and also
 * changes the default collation of each table that has such a column. main loads the MariaDB
 * driver, connects with a fixed URL and calls update. update walks "show tables", reads each
 * table's columns with "show full fields", and rebuilds each matching column's definition as an
 * ALTER TABLE ... MODIFY. tableOkHash makes sure the table-level ALTER runs once per table, before
 * that table's first column change. Any SQL error leaves update and stops the conversion, and main
 * prints it.
 */
package valdator.roi.ejb.clients;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;

public class TestUpdateRoyiVersion_4_3_7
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
        // Prints the catalog, meaning the database that the later "show tables" and ALTER
        // statements act on.
        System.err.println(conn.getCatalog());

        TestUpdateRoyiVersion_4_3_7 testUpdateRoyiVersion_4_3_7 = new TestUpdateRoyiVersion_4_3_7(conn);
        testUpdateRoyiVersion_4_3_7.update(conn);
        conn.close();
    }
    catch(Exception ex)
    {
      System.err.println("An exception has been intercepted");
      ex.printStackTrace();
    }
    System.err.println("Programm Ende");
  }

  public TestUpdateRoyiVersion_4_3_7(Connection conn)
  {
    this.conn = conn;
  }

  public void update(Connection conn) throws Exception
  {
    // Keys are the names of tables whose table-level collation has already been altered in this
    // run. The values are unused empty strings.
    Hashtable tableOkHash = new Hashtable();

    PreparedStatement pstmt = null;
    ResultSet rs = null;
    try
    {
        // "show tables" returns one column holding the table names of the connected database,
        // which is why getString(1) is used below.
        pstmt = conn.prepareStatement("show tables");
        rs = pstmt.executeQuery();
        if (rs != null)
        {
            while (rs.next())
            {
                String tablename = rs.getString(1);

                PreparedStatement pstmtC = null;
                ResultSet rsC = null;
                try
                {
                    // The FULL form is needed because only it returns the Collation column. Key,
                    // Null and Default are also read from each row.
                    pstmtC = conn.prepareStatement("show full fields from " + tablename);
                    rsC = pstmtC.executeQuery();
                    if (rsC != null)
                    {
                        while (rsC.next())
                        {
                            String columnName = rsC.getString("Field");
                            String type = rsC.getString("Type");
                            String collation = rsC.getString("Collation");
                            // Holds "PRI" for a primary key column. It is compared together with
                            // Null to decide whether NOT NULL must be kept.
                            String key = rsC.getString("Key");
                            // non-text columns have no collation
                            if (collation != null && collation.equalsIgnoreCase("latin1_swedish_ci"))
                            {
                                // Collects the NOT NULL and DEFAULT clauses that follow the type
                                // in the MODIFY statement. It stays empty for a nullable column
                                // with no default.
                                String pk = "";
                                // Primary key and other NOT NULL columns must be redeclared NOT NULL,
                                // and their default repeated, because MODIFY replaces the full column
                                // definition and would otherwise drop them.
                                if (key.equalsIgnoreCase("PRI") || "NO".equalsIgnoreCase(rsC.getString("Null")))
                                {
                                    pk = " NOT NULL ";
                                }
                                // A null Default adds no DEFAULT clause, so the rebuilt column has
                                // no explicit default.
                                String def = rsC.getString("Default");
                                if (def != null)
                                {
                                    // MariaDB reports the default of a TEXT column as its quoted literal,
                                    // of other types as the bare value.
                                    if (type.toLowerCase().endsWith("text"))
                                    {
                                        pk = pk + " DEFAULT " + def + " ";
                                    }
                                    else
                                    {
                                        // Non-text defaults are quoted and escaped. For example, a
                                        // default of 0 becomes DEFAULT '0', and a default of a'b
                                        // becomes DEFAULT 'a''b'.
                                        pk = pk + " DEFAULT '" + def.replace("\\", "\\\\").replace("'", "''") + "' ";
                                    }
                                }
                                // Reusing the reported Type keeps length and type unchanged, e.g.
                                // varchar(255) stays varchar(255); only the collation changes.
                                // Comments are not carried over.
                                String alterTable = "alter table " + tablename + " modify " + columnName + " " + type + pk + " COLLATE latin1_german1_ci";
                                PreparedStatement pstmtA = null;
                                // Example: when the first latin1_swedish_ci column of table t is
                                // reached, "alter table t COLLATE latin1_german1_ci" runs before
                                // that column's MODIFY. Later matching columns of t find t in the
                                // hash and skip it.
                                if (!tableOkHash.containsKey(tablename))
                                {
                                    tableOkHash.put(tablename, "");
                                    // Changing the table's default collation only affects columns
                                    // added later, so each existing column still needs its own
                                    // MODIFY below.
                                    String alterTableName = "alter table " + tablename + " COLLATE latin1_german1_ci";
                                    try
                                    {
                                        System.err.println(alterTableName);
                                        pstmtA = conn.prepareStatement(alterTableName);
                                        pstmtA.execute();
                                    }
                                    finally
                                    {
                                        // Closing in finally releases the statement even when
                                        // execute throws. The exception still leaves update, and
                                        // the ALTERs already run stay applied.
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

                                // Reset so that the finally below only closes the statement
                                // prepared for this column.
                                pstmtA = null;
                                try
                                {
                                    System.err.println(alterTable + ";");
                                    pstmtA = conn.prepareStatement(alterTable);
                                    pstmtA.execute();
                                }
                                finally
                                {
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
                    // The column result set and statement are closed before the next table is
                    // read. Close errors are ignored so they cannot hide an earlier exception.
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

                }
            }
        }
    }
    finally
    {
        // Closes the table list last, after all tables have been processed or an exception has
        // left the loop.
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
