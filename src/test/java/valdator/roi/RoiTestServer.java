package valdator.roi;

import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;

/**
 * The tests' server: boots the host stand-in in this JVM once (container, JMS broker, schema and
 * seed into the empty test database, services, start phases) and logs in.
 */
public class RoiTestServer {

	public static SessionController connect(String user, String password) throws Exception {
		// Called before every login; the server itself boots once per JVM.
		host.Server.start(false);
		CredentialObject credential = new CredentialObject();
		credential.setUserName(user);
		credential.setPassWord(password);
		// The module info names this login's source.
		credential.setModulInfo("RoiTestServer");
		return SessionController.connect(credential);
	}

	/** The system user's session. */
	public static SessionController connect() throws Exception {
		RoiProperties rp = new RoiProperties();
		return connect(rp.getRoiSystemUser(), rp.getRoiSystemPassword());
	}
}
