/*
 * Logs in with the configured system user and measures how long getAllFolderPathObjects takes for
 * the folder "/valdator/roi/Files" when called on two different objects. It prints the elapsed
 * milliseconds for each call and then every path key of the second result. Unlike the other
 * clients, the constructor itself performs the login.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;

import java.util.Enumeration;
import java.util.Hashtable;

public class TestGetAllFolderPaths {

	private SessionController sessionController = null;

	public TestGetAllFolderPaths() throws Exception {
		RoiProperties rp = new RoiProperties();
		// RoiDefault Parameters Setting
		CredentialObject credential = new CredentialObject();
		credential.setUserName(rp.getRoiSystemUser());
		credential.setPassWord(rp.getRoiSystemPassword());
		credential.setModulInfo("TestGetAllFolderPaths");
		// Login
		sessionController = SessionController.connect(credential);
	}

	private void test() throws Exception {
		
		// A fixed object id is loaded and its XML printed; the same object is used as the receiver
		// of the second timed call.
		GlobalObjectClientBean globalObject3 = sessionController.getGlobalObjectById(new Long("1268504"));
		System.err.println(globalObject3.getXml());
		
		GlobalObjectClientBean globalObject = sessionController.findGlobalObjectByPath("/");
		System.err.println(globalObject);
		
		GlobalObjectClientBean folder = sessionController.findGlobalObjectByPath("/valdator/roi/Files");
		
		long time = System.currentTimeMillis();
		// Both timed calls pass the same folder id, so they differ only in the receiving object
		// (the root "/" here, the fixed-id object next).
		Hashtable allFolderObjects = globalObject.getAllFolderPathObjects(folder.getId());
		System.err.println("Time test 1: " + (System.currentTimeMillis() - time));

		time = System.currentTimeMillis();
		// Only this second result is kept and enumerated below; the first is overwritten.
		allFolderObjects = globalObject3.getAllFolderPathObjects(folder.getId());
		System.err.println("Time test 2: " + (System.currentTimeMillis() - time));

		if (allFolderObjects != null) {
			Enumeration folderEnum = allFolderObjects.keys();
			while (folderEnum.hasMoreElements()) {
				String path = (String) folderEnum.nextElement();
				System.err.println("Path: " + path);
				// Strips the folder's own path plus one separator character: if getAnyFolderPath
				// returns "/valdator/roi/Files" (19 chars), the key "/valdator/roi/Files/A/B"
				// becomes "A/B". Any key shorter than 20 chars would throw
				// StringIndexOutOfBoundsException.
				System.err.println("Pathx: " + path.substring(folder.getAnyFolderPath().length() + 1));
			}
		}

	}

	public static void main(String[] args) {
		System.err.println("Hallo");
		try {
			TestGetAllFolderPaths test = new TestGetAllFolderPaths();
			test.test();
		}
		catch (Exception e) {
			e.printStackTrace(System.err);
		}
		System.err.println("Ende Programm");
	}

}
