/*
 * Lazily opens one shared admin session under the system user and reads the default scripting
 * locale from the meta database through it. getDefaultLocale first calls isConnected, which
 * connects on first use, or again when reconnectIfNeeded throws, all while holding the lock on
 * syncObject.
 */
package valdator.roi.scripting.link;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.SessionController;

import java.util.Locale;

public final class Configuration {

	private static SessionController sessionControllerAdmin = null;

	private static Object syncObject = new Object();
	private final static String METADB_BASE = "MAIN_MODULE_MANAGEMENT/roi/control/scripting/";

	private Configuration() {
	}

	private static void connectAdmin() throws Exception {
		RoiProperties rp = new RoiProperties();
		CredentialObject credential = new CredentialObject();
		credential.setUserName(rp.getRoiSystemUser());
		credential.setModulInfo("Configuration");
		credential.setAuthInterface(new ServiceAuthInterface());

		sessionControllerAdmin = SessionController.connect(credential);
	}

	private static void isConnected() throws Exception {
		synchronized (syncObject) {
			if (sessionControllerAdmin == null) {
				connectAdmin();
			} else {
				try {
					sessionControllerAdmin.reconnectIfNeeded();
				} catch (Exception e) {
					connectAdmin(); // reconnect
				}
			}
		}
	}

	public static Locale getDefaultLocale() {
		try {
			isConnected();

			MetaDb metaDb = sessionControllerAdmin.getMetaDbInstance();
			// Only the first property value is used; a missing or empty value throws and ends in
			// the GERMANY fallback, like any connection failure.
			return Locale.forLanguageTag(
					metaDb.getSimplePropertyValue(METADB_BASE + "DefaultLocale")[0]);
		} catch (Exception e) {
			return Locale.GERMANY;
		}
	}

}
