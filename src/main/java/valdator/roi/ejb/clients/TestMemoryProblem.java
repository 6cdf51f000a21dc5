/*
 * Logs in with the system credentials, then 500 times fetches a MetaDb instance and lists one
 * property bundle, printing the pass number each time. Catching Throwable means errors such as
 * OutOfMemoryError are printed rather than left uncaught.
 */
package valdator.roi.ejb.clients;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;

public class TestMemoryProblem {

	public TestMemoryProblem() {
	}
	
	public void doJob(){
		try {
			RoiProperties rp = new RoiProperties();
			valdator.roi.ejb.common.CredentialObject credential = new valdator.roi.ejb.common.CredentialObject();
			credential.setUserName(rp.getRoiSystemUser());
			credential.setPassWord(rp.getRoiSystemPassword());
			credential.setModulInfo("TestMemoryProblem");
			
			SessionController sessionController = SessionController.connect(credential);
			for (int i=0;i<500;i++) {
				System.err.println("Durchlauf: "+i);
				MetaDb metaDb = sessionController.getMetaDbInstance();
				String[] list = metaDb.listSimplePropertyBundle("MAIN_MODULE_MANAGEMENT/clientexecute");
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public static void main(String[] args) {
		TestMemoryProblem tca = new TestMemoryProblem();
		tca.doJob();
	}
}
