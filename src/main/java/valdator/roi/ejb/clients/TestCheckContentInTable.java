/*
 * Checks over JDBC that file rows in the repository's MariaDB database have stored content. For
 * each row with positive contentsize in fileobject and folderdocumentobject, ids found in AFSFILE
 * are only reported as stored there. For the other rows, the format id is resolved through
 * formatobject to a content table name. A row is reported when its format has no formatobject row,
 * or when its content table has no row with that docid. main opens one connection with auto-commit
 * off, runs check, then commits and closes.
 */
package valdator.roi.ejb.clients;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class TestCheckContentInTable
{
    public static void main(String[] args)
    {
        // Connect to database
        try
        {
            // Loads the MariaDB JDBC driver so DriverManager can resolve the jdbc:mariadb URL
            // built below.
            Class.forName("org.mariadb.jdbc.Driver").newInstance();
            String dbserver = "dbhost.example:3306";
            String dbname = "roi";
            String user = "root";
            String password = "PASSWORD_PLACEHOLDER";

            // User and password are passed as query parameters of the connection URL.
            String cs = "jdbc:mariadb://" + dbserver + "/" + dbname + "?user="
                    + user + "&password=" + password;
            Connection conn = DriverManager.getConnection(cs);
            System.err.println(conn.getCatalog());
            conn.setAutoCommit(false);

            TestCheckContentInTable testCheckContentInTable = new TestCheckContentInTable();
            testCheckContentInTable.check(conn);
            conn.commit();
            conn.close();
            
        }
        catch (Exception ex)
        {
            System.err.println("An exception has been intercepted");
            ex.printStackTrace();

        }
        System.err.println("Programm Ende");
    }
    
    public void check(Connection conn)throws Exception
    {
        String[] tables = new String[]{"fileobject","folderdocumentobject"};
        
        int len = tables.length;
        for (int i=0;i<len;i++)
        {
            long count = 0;
            // Table names come from the fixed array above and are concatenated into the SQL; each
            // row's ID and FORMATOBJECT columns drive the follow-up queries.
            PreparedStatement pstmt = conn.prepareStatement("select * from "+tables[i]+" where contentsize > 0");
            ResultSet rs = pstmt.executeQuery();
            while(rs.next())
            {
                if (!isAdapter(conn,rs.getLong("ID")))
                {
                    // If the format has no row, getContentTable returns null and the row is
                    // reported without looking up a content table.
                    String contenttable = getContentTable(conn,rs.getLong("FORMATOBJECT"));
                    // Progress is printed before count is incremented, so it appears at counts 0,
                    // 100, 200 and so on; rows found in AFSFILE are not counted.
                    if (count%100 == 0)
                    {
                        System.err.println("check : " + tables[i]+ " , " + count);
                    }
                    count++;
                
                    if (contenttable == null)
                    {
                        System.err.println("ID "+rs.getLong("ID")+" has format "+rs.getLong("FORMATOBJECT")+" with no row in formatobject");
                    }
                    else if (!hasContent(conn,contenttable,rs.getLong("ID")))
                    {
                        System.err.println("ID "+rs.getLong("ID")+" has no content in table "+contenttable);
                    }
                }
                else
                {
                    System.err.println("check : ID "+rs.getLong("ID")+" is in afsfile");
                }
            }
            rs.close();
            rs = null;
            pstmt.close();
            pstmt = null;
        }
    }
    
    /**
     * Returns true when AFSFILE has a row with this id; any SQL error is swallowed and reads as
     * false, so the row is then checked against its content table.
     */
    private boolean isAdapter(Connection conn , long id)
    {
        boolean isAdapter = false;
        try
        {
            PreparedStatement pstmt1 = conn.prepareStatement("select * from AFSFILE where id = " + id);
            ResultSet rs1 = pstmt1.executeQuery();
            if (rs1.next())
            {
                isAdapter = true;
            }
            rs1.close();
            rs1 = null;
            pstmt1.close();
            pstmt1 = null;
        }
        catch (Exception e)
        {
        }
        
        return isAdapter;
        
    }
    
    /**
     * True only when count(*) of rows with this docid in the given table is above zero; e.g. a
     * count of 0 gives false and a count of 3 gives true.
     */
    private boolean hasContent(Connection conn,String contenttable , long docid)throws Exception
    {
        boolean hasContent = false;
        PreparedStatement pstmt = conn.prepareStatement("select count(*) from "+contenttable + " where docid = "+docid);
        ResultSet rs = pstmt.executeQuery();
        if (rs.next())
        {
            int count = rs.getInt(1);
            if (count>0)
            {
                hasContent = true;
            }
        }
        rs.close();
        rs = null;
        pstmt.close();
        pstmt = null;
        return hasContent;
    }
    
    
    /**
     * Returns the TABLENAME column of the formatobject row with this id, or null when there is no
     * such row; only the first result row is read.
     */
    private String getContentTable(Connection conn,long formatid)throws Exception
    {
        String contenttable = null;
        PreparedStatement pstmt = conn.prepareStatement("select * from formatobject where id = "+formatid);
        ResultSet rs = pstmt.executeQuery();
        if (rs.next())
        {
            contenttable =rs.getString("TABLENAME");
        }
        rs.close();
        rs = null;
        pstmt.close();
        pstmt = null;
        return contenttable ;
    }
}
