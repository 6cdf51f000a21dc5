/*
 * Connects with the system user and password from RoiProperties and runs one attribute search for
 * format objects whose name and extension attributes match the given values, printing the number
 * of results. main measures the whole run and prints the elapsed milliseconds to stderr, even when
 * an exception was printed.
 */
package valdator.roi.test;

import valdator.roi.ejb.client.beans.FormatObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;

import java.util.Date;

public class SearchTest {

	private SessionController sessionController = null;

	public SearchTest(SessionController    sessionController) {
		this.sessionController = sessionController;
	}

	public void test() throws Exception {
		SuperObjectClientBean[] socbArr = null;

		// The two attribute names pair by position with two values, two ints and two booleans; the
		// third int array has three entries, and the last two arguments are null.
		socbArr = sessionController.getSuperObjectByAttributes(
				sessionController,
				sessionController.getClassObject(FormatObjectClientBean.CLASS_NAME),
				new String[] {
						FormatObjectClientBean.NAME_ATTRIBUTE,
						FormatObjectClientBean.EXTENSION_ATTRIBUTE
				},
				new Object[] {
						"Microsoft Word 2007 (docx)",
						"DOCX",
				},
			    new int[] {0,0},
			    new boolean[] {true,true},
			    new int[] {3,2,1},
			    null,
			    null
			);
		System.out.println("Array length: " + socbArr.length);
	}

	public static void main(String args[]) {
		long time = new Date().getTime();
		try {
    		RoiProperties   rp              = new RoiProperties();

    		CredentialObject credential = new CredentialObject();
            credential.setUserName(rp.getRoiSystemUser());
            credential.setPassWord(rp.getRoiSystemPassword());
            credential.setModulInfo("SearchTest");
            SessionController sessionController = SessionController.connect(credential);
            SearchTest st = new SearchTest(sessionController);
            st.test();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		System.err.println("Finished: " + (System.currentTimeMillis() - time));
	}

}
