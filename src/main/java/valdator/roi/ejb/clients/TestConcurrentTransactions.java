/*
 * Checks that rows inserted inside an open transaction can be read back while 100 threads each
 * write to the same table. main starts threads with ids 1000 to 1099. Each thread opens its own
 * connection with auto-commit off, then inserts and immediately selects 20 ids. It commits once at
 * the end; if a row cannot be found it rolls back and stops instead.
 */
package valdator.roi.ejb.clients;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class TestConcurrentTransactions extends Thread
{
	private long myId	= 0;

	public TestConcurrentTransactions(long myId)
	{
		this.myId	= myId;
	}

	public void run ()
	{
		Connection 		conn    	= null;
		// The sub-id starts at 100 so that it always has three digits across the 20 iterations
		// (100 to 119).
		long 			mySubId   	= 100;

		try
		{
			conn 		= createDbConnection();
			for(int i=0;i<20;i++)
			{
				// The id comes from joining the digits as text, not from arithmetic: myId 1000 and
				// sub-id 105 give 1000105, so every thread and iteration gets a distinct id.
				long 			id                      = new Long(""+myId+""+mySubId).longValue();
				PreparedStatement pstmt 		        = conn.prepareStatement("insert into CONCURRENTTRANSACTIONS_T (ID) values (?)");
				pstmt.setLong	(1, id);
				pstmt.execute	();
				pstmt.close		();

				pstmt 			                        = conn.prepareStatement("select * from CONCURRENTTRANSACTIONS_T where ID = ?");
				pstmt.setLong	(1, id);
				ResultSet rSet  		                = pstmt.executeQuery ();
				// The select runs in the same uncommitted transaction, so it should see the row
				// this thread just inserted.
				if(!rSet.next())
				{
					System.err.println("Achtung, "+id+" nicht gefunden !!!");
					conn.rollback		();
					break;
				}
				else
				{
					System.err.println("ID: "+id+" gefunden");
				}
				rSet.close      ();
				pstmt.close     ();

				mySubId++;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				// The commit runs in finally even after the rollback path; any failure here,
				// including a null connection, is swallowed.
				conn.commit();
				conn.close();
			}
			catch(Exception e)
			{
			}
		}
    }

    private Connection createDbConnection() throws Exception
    {
        Connection conn = null;
        Class.forName("org.mariadb.jdbc.Driver").newInstance();

        String dbserver = "10.0.0.50";
        String dbname   = "roi";
        String user     = "root";
        String password = "DB_PASSWORD_PLACEHOLDER";

        String cs = "jdbc:mariadb://"+dbserver+"/"+dbname+
                    "?user="+user+"&password="+password;

        conn = DriverManager.getConnection( cs );
        // With auto-commit off, every insert of the thread stays in one transaction until the
        // finally block.
        conn.setAutoCommit(false);

        return conn;
    }


    public static void main(String args[])
    {
		try
		{
			// Starting at 1000 keeps every myId at four digits for ids 1000 to 1099, which keeps
			// the concatenated ids unambiguous.
			long defSubId	= 1000;
			long myId       = defSubId;
			for(int i=0;i<100;i++)
			{
				TestConcurrentTransactions tct     = new TestConcurrentTransactions(myId);
				tct.start();
				myId++;
			}
		}
		catch (Exception ex)
		{
			System.out.println("An exception has been intercepted");
			ex.printStackTrace();
		}
		System.out.println( "Programm Ende" ) ;
	}
}
