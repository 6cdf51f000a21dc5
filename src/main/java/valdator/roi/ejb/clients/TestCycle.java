/*
 * Test harness for folder cycle detection in the object store. Some methods add a folder under its
 * own descendant, or into itself, expecting the store to reject the cycle. rebuildCycleChecker
 * regenerates the checker's data through CycleUtils over a direct JDBC connection. main opens a
 * session with the system user and runs only testMakeCycle.
 */
package valdator.roi.ejb.clients;

import valdator.roi.common.utils.CycleUtils;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.exception.RoiException;

import java.sql.Connection;
import java.sql.DriverManager;

public class TestCycle
{
	private SessionController sessionController	= null;

	public TestCycle(SessionController sessionController)
	{
		this.sessionController	= sessionController;
	}


	/**
	 * The connection comes from getConnection, which yields null if the driver or the connection
	 * fails.
	 */
	public void rebuildCycleChecker()
	{
		try
		{
            CycleUtils	cyu			= new CycleUtils(sessionController);
			cyu.rebuildCycleChecker(getConnection());
		}
		catch(Exception e)
		{
			e.printStackTrace(System.err);
		}
	}
	
	/**
	 * This tries to add folder a2 into its own subfolder b2, which must close a cycle.
	 */
	private void makeACycle()
	{
		try
		{
			FolderObjectClientBean  focb_1 		= (FolderObjectClientBean)sessionController.findGlobalObjectByPath("/Home/roi/MyFiles/a2/b2");
			FolderObjectClientBean  focb_2 		= (FolderObjectClientBean)sessionController.findGlobalObjectByPath("/Home/roi/MyFiles/a2");
			try
			{
				focb_1.addItem(focb_2);
			}
			catch(RoiException re)
			{
				// The cycle error key is told apart from other errors only for logging; the
				// exception is rethrown either way and printed by the outer catch.
				if(re.getErrorKey().equals("valdator.roi.remote.exception.WeHasACycle"))
				{
   					System.err.println("Cycle vorhanden");	
				}
				else
				{
			    	System.err.println("Error : "+re.getErrorKey()+", Message = "+re.getMessage()+", original = "+re.getNestedException().getMessage());
				}
				throw re;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace(System.err);
		}	
	}
		
	/**
	 * Tries adding a folder into itself inside a transaction. The transaction is always aborted in
	 * finally, so even a successful add is not kept.
	 */
	private void test()
	{
		RoiTransactionHandler	rth		= null;
		
		try
		{
			rth						= new RoiTransactionHandler();
			rth.begin				();
			FolderObjectClientBean  focb_1 		= (FolderObjectClientBean)sessionController.findGlobalObjectByPath("/Home/jane.doe");
			FolderObjectClientBean  focb_2 		= (FolderObjectClientBean)sessionController.findGlobalObjectByPath("/Home/jane.doe");
			focb_1.addItem(focb_2);			
		}
		catch(Exception e)
		{
			e.printStackTrace(System.err);
		}	
		finally
		{
			try
			{
				// If the handler's constructor threw, rth is null; the resulting exception is
				// swallowed here.
				rth.abort();
			}
			catch(Exception e)
			{				
			}
		}
	}
	
	/**
	 * Looks up the same folder twice and reads its id, then rolls back and closes a fresh
	 * connection, so nothing is written to the store.
	 */
	private void testMakeCycle()
	{
		try
		{
			FolderObjectClientBean  focb_3 		= (FolderObjectClientBean)sessionController.findGlobalObjectByPath("/valdator/roi");
			FolderObjectClientBean  focb_4 		= (FolderObjectClientBean)sessionController.findGlobalObjectByPath("/valdator/roi");
			CycleUtils	cyu	= new CycleUtils(sessionController);								
			Connection conn = getConnection();
			long  fromId = focb_3.getId().longValue();
			long  toId   = focb_4.getId().longValue();
						
			conn.setAutoCommit(false);
			conn.rollback();		
			conn.close();	
		}
		catch(Exception e)
		{
			e.printStackTrace(System.err);
		}
	}
	
	/**
	 * Any failure is swallowed and null is returned, so callers must be prepared for a null
	 * connection. Auto-commit keeps the driver default.
	 */
	public Connection getConnection() throws Exception
	{
		Connection conn	= null;
		try
		{
		    Class.forName("org.mariadb.jdbc.Driver").newInstance();
		    String  dbserver = "10.0.0.82";
		    String  dbname   = "roi";
		    String  user  	 = "root";
		    String  password = "DB_PASSWORD_PLACEHOLDER";

		    String cs = "jdbc:mariadb://"+dbserver+"/"+dbname+
		                "?user="+user+"&password="+password;

		    conn = DriverManager.getConnection( cs );
		}
		catch(Exception e)
		{
		}
		return conn;
	}

	public static void main(String args[])
	{
		System.err.println("Hallo");
		
		try
		{

            RoiProperties rp = new RoiProperties();

    		CredentialObject co = new CredentialObject();
    		co.setUserName(rp.getRoiSystemUser());
    		co.setPassWord(rp.getRoiSystemPassword());
    		co.setModulInfo("TestCycle");
    		SessionController sessionController = SessionController.connect(co);

            TestCycle  tc  = new TestCycle(sessionController);
            // Of all the test methods, only testMakeCycle runs here.
            tc.testMakeCycle();
		}
		catch(Exception e)
		{
			e.printStackTrace(System.err);
		}
		
		System.err.println("Ende Programm");
	}
}
