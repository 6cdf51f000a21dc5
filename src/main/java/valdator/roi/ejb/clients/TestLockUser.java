/*
 * Sets the lock state of one named user through UserManager inside a transaction. main connects as
 * the configured system user, applies state 0 to a fixed account and disconnects in its finally
 * block. lock aborts the transaction when any step throws and rethrows the error to its caller.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.UserManager;
import valdator.roi.ejb.common.UserManagerBean;

public class TestLockUser 
{
	private SessionController sessionController = null;
	
	public TestLockUser(SessionController sessionController)
	{
		this.sessionController = sessionController;
	}
	
	public void lock(String username, int lockstate) throws Exception
	{
		System.err.println("Lock : " + username + ", state : " + lockstate);
		RoiTransactionHandler rth = null;
		try
		{
			rth = new RoiTransactionHandler();
			rth.begin();
			// The user is passed on to update without a null check.
			DirectoryUserObjectClientBean user = sessionController.getUserByName(username);
			UserManagerBean umb = new UserManagerBean();
			// The state is passed to the bean as its decimal string, so 0 becomes "0".
			umb.setLockstate("" + lockstate);
			umb.setUserName(username);
			UserManager um = new UserManager(sessionController);
			um.update(umb, user);
			rth.end();
			// Clearing rth marks the commit as done, so the finally block does not abort it.
			rth = null;
		}
		catch(Exception ex)
		{
			throw ex;
		}
		finally
		{
			if (rth != null)
			{
				try
				{
					// Abort errors are swallowed so that the exception rethrown above reaches the
					// caller.
					rth.abort();
					rth = null;
				}
				catch(Exception ex1)
				{
				}
			}
		}
	}
	
	public static void main(String[] args)
	{
		System.err.println("Hallo");
		SessionController sessionController = null;
		try
		{
			RoiProperties rp = new RoiProperties();
			CredentialObject credential = new CredentialObject();
			credential.setUserName(rp.getRoiSystemUser());
			credential.setPassWord(rp.getRoiSystemPassword());
			credential.setModulInfo("TestLockUser");
			sessionController = SessionController.connect(credential);
			TestLockUser ts = new TestLockUser(sessionController);
			String username = "d4wdemo_vb";
			ts.lock(username, 0);
		}
		catch(Exception e)
		{
			e.printStackTrace(System.err);
		}
		finally
		{
			if (sessionController != null)
			{
				try
				{
					// This runs even when connect or lock failed, and the null check covers a
					// connect that never returned.
					sessionController.disconnect();
				}
				catch(Exception e1)
				{
				}
			}
		}
		System.err.println("Ende Programm");
	}

}
