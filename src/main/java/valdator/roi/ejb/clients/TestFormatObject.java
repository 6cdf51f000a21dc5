/*
 * Small manual checks against the repository, run through a SessionController. test asks
 * FormatObjectUtils whether any object uses the format resolved from a .eml file name. testJSP
 * opens its own system-user session and, in one transaction, sets a new password on a named user
 * unless that user is admin-enabled. getAllContentObjectsWithExtension gathers file and
 * folder-document objects whose name ends in a given extension. main connects and runs only
 * testJSP.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderDocumentObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.FormatObjectUtils;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.UserManager;
import valdator.roi.ejb.common.UserManagerBean;

import java.util.Vector;

public class TestFormatObject {
	private SessionController sessionController = null;

	public TestFormatObject(SessionController sessionController) {
		this.sessionController = sessionController;
	}

	public void test() throws Exception {
		FormatObjectUtils utils = new FormatObjectUtils(sessionController);
		System.err.println(""
				+ utils.hasObjectWithThisFormatObject(sessionController.getFormatByFileName("aa.eml")));
	}

	/**
	 * Ignores the session given to the constructor and connects on its own; if that connection
	 * fails, the error is swallowed and nothing is done.
	 */
	public void testJSP() throws Exception {
		String userName = "d4wdemo_gl";
		String password = "<password>";
		RoiProperties rp = new RoiProperties();
		CredentialObject co = new CredentialObject();
		co.setUserName(rp.getRoiSystemUser());
		co.setPassWord(rp.getRoiSystemPassword());
		SessionController sessionController = null;
		try {
			sessionController = SessionController.connect(co);
		} catch (Exception e) {
		}
		if (sessionController != null) {
			RoiTransactionHandler rth = null;
			try {
				rth = new RoiTransactionHandler();
				rth.begin();
				DirectoryUserObjectClientBean du = sessionController
						.getUserByName(userName);
				// A user that is missing or admin-enabled is left unchanged.
				if(du != null && du.getAdminenabled() == false) {
					UserManager um = new UserManager(sessionController);
					UserManagerBean umb = new UserManagerBean();
					umb.setPassWord(password);
					um.update(umb, du);
				}				
				// Nulling after end keeps the finally block from aborting a committed transaction.
				rth.end();
				rth = null;
			} catch (Exception e) {
				e.printStackTrace(System.err);
			} finally {
				if (rth != null) {
					try {
						rth.abort();
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * Searches both classes with the name pattern "%." + extension, so "pdf" becomes "%.pdf", and
	 * concatenates the results in class order. Returns null when neither class matches.
	 */
	public ContentInterface[] getAllContentObjectsWithExtension(
			SessionController sessionController, String extension)
			throws Exception {
		ContentInterface[] allObject = null;
		String[] allInterfaces = new String[] {
				FileObjectClientBean.CLASS_NAME,
				FolderDocumentObjectClientBean.CLASS_NAME };
		Vector v = new Vector();
		int len = allInterfaces.length;
		for (int i = 0; i < len; i++) {
			SuperObjectClientBean[] allBeans = sessionController
					.getSuperObjectByAttributes(sessionController,
							sessionController.getClassObject(allInterfaces[i]),
							new String[] { GlobalObjectClientBean.NAME_ATTRIBUTE,
									}, new Object[] {
							"%." + extension,  }, new int[] {
							8, },
							new boolean[] { true },
							new int[] { 1 }, null, null);
			if (allBeans != null) {
				int lenB = allBeans.length;
				for (int k = 0; k < lenB; k++) {
					// The cast assumes that every bean of both classes implements
					// ContentInterface.
					ContentInterface contentInterface = (ContentInterface) allBeans[k];
					v.addElement(contentInterface);
					System.err.println(contentInterface.getName());
				}
			}
		}
		len = v.size();
		if (len > 0) {
			allObject = new ContentInterface[len];
			for (int i = 0; i < len; i++) {
				allObject[i] = (ContentInterface) v.elementAt(i);
			}
		}
		return allObject;
	}


	public static void main(String[] args)
	{
	try
	{
	RoiProperties rp = new RoiProperties();
		CredentialObject credential = new CredentialObject();
		credential.setUserName(rp.getRoiSystemUser());
		credential.setPassWord(rp.getRoiSystemPassword());
	  credential.setModulInfo("TestFormatObject");
	  SessionController sessionController = SessionController.connect(credential);
	  TestFormatObject testFormatObject = new TestFormatObject(sessionController);
	  testFormatObject.testJSP();
	  }
	catch (Exception e)
	{
	  e.printStackTrace(System.err);
	  }
	System.err.println("Programm ende");
	}

}
