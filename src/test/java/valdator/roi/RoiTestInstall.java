package valdator.roi;

import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.installation.InstallRoi;

/**
 * The system user's session on an installed server: runs the installation (InstallRoi on the
 * installation/xml files) once, when the test database does not have its MetaDb entries yet.
 */
public class RoiTestInstall {

	/**
	 * Synchronized so that concurrent tests run the installation only once.
	 */
	public static synchronized SessionController connect() throws Exception {
		SessionController sc = RoiTestServer.connect();
		// A missing cronjob control bundle marks a database that has not been installed.
		if (sc.getMetaDbInstance().listSimplePropertyBundle("MAIN_MODULE_MANAGEMENT/cronjob/control") == null) {
			RoiProperties rp = new RoiProperties();
			new InstallRoi(new String[] { rp.getRoiSystemUser(), rp.getRoiSystemPassword(), System.getProperty("user.dir") });
			// Reconnects after the installation so the session sees the installed entries.
			sc = RoiTestServer.connect();
		}
		return sc;
	}
}
