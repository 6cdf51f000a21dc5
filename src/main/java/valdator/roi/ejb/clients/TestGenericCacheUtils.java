/*
 * Times a single GenericCacheUtils.getGenericCache call for a property-bundle cache keyed by the
 * session id. The constructor connects and does all the work, so main only instantiates the class.
 */
package valdator.roi.ejb.clients;

import valdator.roi.common.utils.GenericCacheUtils;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;

public class TestGenericCacheUtils {

	public TestGenericCacheUtils() {
		try {
			RoiProperties rp = new RoiProperties();
			CredentialObject credential = new CredentialObject();
			credential.setUserName(rp.getRoiSystemUser());
			credential.setPassWord(rp.getRoiSystemPassword());
			credential.setModulInfo("TestGenericCacheUtils");
			SessionController sessionController = SessionController.connect(credential);
			// The bound of 1 runs the timing exactly once.
			for(int i = 0; i < 1; i++) {
				// The measured time includes building GenericCacheUtils as well as the cache call.
				long t = System.currentTimeMillis();
				GenericCacheUtils gcu = new GenericCacheUtils(sessionController);
				// The last three numbers are passed as literals, the last being 600000.
				gcu.getGenericCache("roi", "valdator.roi.ejb.common.PropertyBundleCache.getInstance", "PropertyCache_" + sessionController.getSessionId(), 1000, 10000, 60000*10);
				System.err.println("" + i + " time : " + (System.currentTimeMillis() - t));
			}
			System.err.println("Finished");
		}
		catch (Exception e) {
			// The stack trace goes to standard error and the message to standard output.
			e.printStackTrace();
			System.out.println("Exception: " + e.getMessage());
		}
	}

	public static void main(String[] args) {
		new TestGenericCacheUtils();
	}
}
