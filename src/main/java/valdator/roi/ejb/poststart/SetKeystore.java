/*
 * Reads the keystore path and password from the meta db and publishes them as the process-wide
 * javax.net.ssl system properties. A "${HomeDir}" placeholder in the path is replaced with the
 * home directory, and the stored password goes through CryptKeyController.tryDecrypt before it is
 * set. Missing values and exceptions are only logged, so the caller never sees a failure.
 */
package valdator.roi.ejb.poststart;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.commons.statistic.CoreStatistic;
import valdator.commons.utils.EnvTools;
import valdator.roi.ejb.common.CryptKeyController;
import valdator.roi.ejb.common.SessionController;

/**
 * Setzt den Keystore für sichere Verbindungen.
 * 
 * 
 */
public class SetKeystore {

	private static final CoreStatistic logger = CoreStatistic.getInstance();

	/**
	 * Path and password are handled independently, so an empty path still lets the password be
	 * set.
	 */
	public static void setKeyStore(SessionController sessionController) {
		try {
			MetaDb mdb = sessionController.getMetaDbInstance();

			// Only the first value is used; an empty result array throws here, and the generic
			// catch logs it.
			String keyStorePath = mdb
					.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roi/control/keystore/KeystorePath")[0];

			if (keyStorePath != null && !keyStorePath.isEmpty()) {

				if (keyStorePath.indexOf("${HomeDir}") != -1) {
					EnvTools envTools = new EnvTools();

					// The pattern escapes $, { and } because replaceAll takes a regular
					// expression, and every occurrence is replaced.
					keyStorePath = keyStorePath.replaceAll("\\$\\{HomeDir\\}",
							envTools.getHomeDir());
				}

				System.setProperty("javax.net.ssl.keyStore", keyStorePath);
			} else
				logger.error("No key store set in meta db");

			String password = mdb
					.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roi/control/keystore/KeystorePassword")[0];

			if (password != null && !password.isEmpty()) {
				CryptKeyController cryptKeyController = new CryptKeyController();
				password = cryptKeyController.tryDecrypt(password, "metadb",
						sessionController);

				// System properties are global, so this value applies to the whole JVM and not
				// just to this session controller.
				System.setProperty("javax.net.ssl.keyStorePassword", password);
			} else
				logger.error("No password for key store set in meta db");
		} catch (MetaDbException mde) {
			logger.error(mde);
		} catch (Exception e) {
			logger.error(e);
		}
	}
}
