/*
 * Runs a scope-ACL round trip against a ROI server: it logs in as the configured system user,
 * creates a scratch folder inside a transaction, and prints that folder's ACL ids, effective
 * access and index XML three times. The three printouts come after creation, after three named
 * scope ACLs are set through a definition update, and after all scope ACLs are deleted again.
 * test() drives the sequence, and printAllAcls and printAccess produce the output after each step.
 * Finally the folder is deleted and the transaction committed, or aborted if anything throws.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;

public class TestGetAllAclIDs {
	
	private SessionController sessionController = null;

	public TestGetAllAclIDs(SessionController sessionController) {
		this.sessionController = sessionController;
	}

	public void test() throws Exception {
		// The object at this path is cast to FolderObjectClientBean when it is set as destination,
		// so the path must resolve to a folder or the cast throws before anything is created.
		GlobalObjectClientBean gocb = sessionController.findGlobalObjectByPath("/agorum/roi/Files/d4wdemo/Entwicklung");
		RoiTransactionHandler rth = null;
		try {
			rth = new RoiTransactionHandler();
			// Everything up to rth.end(), including the final delete, runs inside this one
			// transaction.
			rth.begin();

			FolderObjectSessionFacade facade = new FolderObjectSessionFacade(sessionController);
			facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "MeinScopeTestObject");
			facade.setWithTransaction(true);
			facade.setDestinationFolder((FolderObjectClientBean) gocb);
			// The facade creates the folder named "MeinScopeTestObject" in the destination set
			// above, inside the open transaction because setWithTransaction(true) was called.
			FolderObjectClientBean myFolder = (FolderObjectClientBean) facade.create();

			// The id is kept so that each later round can re-fetch the folder with
			// getGlobalObjectById before building a new definition from it.
			Long fId = myFolder.getId();
			
			DirectoryUserObjectClientBean userVB = sessionController.getUserByName("d4wdemo_vb");
			sessionController.getUserByName("d4wdemo_en");
			sessionController.getAclByName("ACLd4wdemoSales");

			printAllAcls(sessionController, myFolder);
			printAccess(myFolder, userVB);
			System.err.println("XML:\n" + myFolder.getParseableForIndexXml());

			myFolder = (FolderObjectClientBean) sessionController.getGlobalObjectById(fId);
			GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition) myFolder.getNewDefinition(sessionController);
			
			String[] acls = { "ACLd4wdemoSales", "ACLd4wdemoDevelopment", "ACLd4wdemoInfo"};
			// The three ACL names are passed as a single String array under the system option
			// "setScopeAcls", and they take effect only when update(def) runs.
			def.setSystemOption("setScopeAcls", acls);
			
			System.err.println("UPDATE\n\n");
			myFolder.update(def);
			
			
			printAllAcls(sessionController, myFolder);
			printAccess(myFolder, userVB);
			System.err.println("XML:\n" + myFolder.getParseableForIndexXml());

			myFolder = (FolderObjectClientBean) sessionController.getGlobalObjectById(fId);
			def = (GlobalObjectClientBeanDefinition) myFolder.getNewDefinition(sessionController);
			
			// This round removes every scope ACL that the previous update added, so the third
			// printout can be compared with the first.
			def.deleteAllScopeAcls();
			myFolder.update(def);
			
			
			printAllAcls(sessionController, myFolder);
			printAccess(myFolder, userVB);
			System.err.println("XML:\n" + myFolder.getParseableForIndexXml());
			
			
			myFolder.delete();
			
			// rth is nulled right after a successful end() so the finally block skips abort; any
			// exception before this point leaves rth set and the transaction is aborted.
			rth.end();
			rth = null;
		}
		catch(Exception e) {
			throw e;
		}
		finally {
			// Exceptions from abort are swallowed so that they cannot replace the exception
			// already being rethrown from the catch block.
			if(rth != null) {
				try {
					rth.abort();
					rth = null;
				}
				catch(Exception e) {

				}
			}
		}
	}

	private void printAccess(GlobalObjectClientBean clientBean, DirectoryUserObjectClientBean user) throws Exception {
		// Each call checks one fixed mask for the user, and the printed label names that mask.
		System.err.println(user.getName() + ", ALL : " + clientBean.checkEffectiveAccess(user, 16777215L));
		System.err.println(user.getName() + ", WRITE : " + clientBean.checkEffectiveAccess(user, 2L));
		System.err.println(user.getName() + ", PROTECTED : " + clientBean.checkEffectiveAccess(user, 16384L));
		System.err.println(user.getName() + ", READ : " + clientBean.checkEffectiveAccess(user, 1L));
	}

	private void printAllAcls(SessionController sessionController, GlobalObjectClientBean clientBean) throws Exception {
		// Each ACL id is looked up as a global object to print its name next to the index and id;
		// an empty array prints nothing.
		long[] allAcls = clientBean.getAllAclIDs();
		if (allAcls.length > 0) {
			int len = allAcls.length;
			for (int i = 0; i < len; i++) {
				System.err.println("ACL[" + i + "] = " + allAcls[i] + ", " + sessionController.getGlobalObjectById(new Long(allAcls[i])).getName());
			}
		}
	}


	public static void main(String[] args) {
		System.err.println("Hallo");
		try {
			// Get Property configuration
			RoiProperties rp = new RoiProperties();
			// RoiDefault Parameters Setting
			CredentialObject credential = new CredentialObject();
			// Credentials come from RoiProperties; any failure during login or test is printed,
			// and "Ende Programm" is printed either way.
			credential.setUserName(rp.getRoiSystemUser());
			credential.setPassWord(rp.getRoiSystemPassword());
			credential.setModulInfo("TestGetAllAclIDs");
			// Login
			SessionController sessionController = SessionController.connect(credential);
			// Run Test
			TestGetAllAclIDs testGetAllAclIDs = new TestGetAllAclIDs(sessionController);
			testGetAllAclIDs.test();
		}
		catch (Exception e) {
			e.printStackTrace(System.err);
		}
		System.err.println("Ende Programm");
	}
}
