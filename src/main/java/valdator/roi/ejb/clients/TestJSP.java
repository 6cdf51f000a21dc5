/*
 * Connects as the configured system user and, inside one transaction, sets a new password on one
 * fixed directory user, then disconnects. A failed connect is swallowed and leaves the controller
 * null, so the rest is skipped silently.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.UserManager;
import valdator.roi.ejb.common.UserManagerBean;

public class TestJSP 
{
	public TestJSP()
	{	
	}
	
	public void testJSP() throws Exception
	{
		String userName = "roi";
		String password = "xx";
		RoiProperties rp = new RoiProperties();
		CredentialObject co = new CredentialObject();
		co.setUserName(rp.getRoiSystemUser());
		co.setPassWord(rp.getRoiSystemPassword());
		co.setModulInfo("ChangePWForUser.jsp");
		SessionController sessionController = null;
		try
		{
			sessionController = SessionController.connect(co);
		}
		catch(Exception ex1)
		{
		}
		if (sessionController != null)
		{
			RoiTransactionHandler rth = null;
			try
			{
				DirectoryUserObjectClientBean du = sessionController.getUserByName(userName);
				// A user that is not found and a user whose admin flag is set both take the else
				// branch, so the same message covers both cases.
				if (du != null && (du.getAdminenabled() == false))
				{
					rth = new RoiTransactionHandler();
					rth.begin();
					UserManager um = new UserManager(sessionController);
					UserManagerBean umb = new UserManagerBean();
					umb.setPassWord(password);
					um.update(umb, du);
					rth.end();
					// Clearing rth after end() tells the finally block the transaction finished,
					// so abort() runs only when an exception left it open.
					rth = null;
					System.err.println("\n\nUser Passwort wurde geändert " + userName + "\n\n");
				}
				else
				{
					System.err.println("\n\nUser geht nicht " + userName + "\n\n");
				}
			}
			catch(Exception e)
			{
				e.printStackTrace(System.err);
			}
			finally
			{
				if (rth != null)
				{
					try
					{
						rth.abort();
						rth = null;
					}
					catch(Exception ex5)
					{
					}
				}
				if (sessionController != null)
				{
					try
					{
						// Disconnect runs whether the update succeeded or not, and its errors are
						// ignored.
						sessionController.disconnect();
					}
					catch(Exception ex)
					{
					}
				}
			}
		}
	}
	
	public static void main(String[] args)
	{
		try
		{
			TestJSP testJSP = new TestJSP();
			testJSP.testJSP();
		}
		catch(Exception e)
		{
			e.printStackTrace(System.err);
		}
		System.err.println("Programm ende");
	}

}
