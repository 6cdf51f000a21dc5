/*
 * Runs one full-text index search for a fixed OR query with a limit argument of 100 and prints the
 * elapsed milliseconds. It then resolves each hit to a repository object and prints its id and
 * name. main connects as the configured system user and runs the search once.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;

import java.util.Date;
import java.util.Vector;

public class TestLuceneSearchParallel 
{
	private SessionController sessionController = null;
	
	public TestLuceneSearchParallel(SessionController sessionController)
	{
		this.sessionController = sessionController;
	}
	
	public void test() throws Exception
	{
		String query = "Entwicklung OR Vertrieb";
		long time = System.currentTimeMillis();
		Vector vResult = sessionController.indexSearch(query, 100);
		// The elapsed time covers only the indexSearch call. Both currentTimeMillis and
		// Date.getTime count epoch milliseconds, so the difference is in milliseconds.
		System.err.println("Time for search: " + (new Date().getTime() - time));
		int len = vResult.size();
		for (int i = 0; i < len; i++)
		{
			// Each result element becomes a Long through its string form, so every element must
			// print as a plain number.
			Long id = new Long(vResult.elementAt(i).toString());
			System.err.println("Found: " + id);
			// Each hit costs one server lookup to fetch the object whose name is printed.
			GlobalObjectClientBean gocb = sessionController.getGlobalObjectById(id);
			System.err.println("   " + gocb.getName());
		}
	}
	
	public static void main(String[] args)
	{
		System.err.println("Hallo");
		try
		{
			RoiProperties rp = new RoiProperties();
			CredentialObject credential = new CredentialObject();
			credential.setUserName(rp.getRoiSystemUser());
			credential.setPassWord(rp.getRoiSystemPassword());
			credential.setModulInfo("TestLuceneSearchParallel");
			SessionController sessionController = null;
			sessionController = SessionController.connect(credential);
			TestLuceneSearchParallel ts = new TestLuceneSearchParallel(sessionController);
			ts.test();
		}
		catch(Exception e)
		{
			e.printStackTrace(System.err);
		}
		System.err.println("Ende Programm");
	}

}
