package valdator.roi.ejb.mbeans;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.commons.server.ServiceUtils;
import valdator.roi.ejb.client.beans.SuperObjectClientCachedBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.CryptKeyAuthInterface;
import valdator.roi.ejb.common.CryptKeyController;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.metadb.common.MetaDbUtils;

/**
 * Creates the metadb crypt keys and loads the superobject cache size on
 * startup
 */
public class MetaDbWarmupService implements MetaDbWarmupServiceMBean, CryptKeyAuthInterface {

	/** Holds the listen-active flag */
	protected boolean listenActive = true;

	/** Holds the SessionController */
	private SessionController sessionController = null;

	/** Holds the count of warmup items */
	private long itemCount = 0;

	/**
	 * Indicates if a caller is allowed to generate raw cryptkeys
	 */
	private transient boolean privilegedForCrypting = false;



	/**
	 * Called on service start
	 */
	public void start() {
		System.err.println("---------- Starting MetaDb Warmup Service -----------");

		// Writes start message to the log file
		ValdatorCoreStartDescLogger startLogger = new ValdatorCoreStartDescLogger();
		startLogger.writeDescToFile("Starting metadb warmup service...\n\n", "");

		ServiceUtils.whenAutoUpdateFinished(new Runnable() {
			@Override
			public void run() {
				System.err.println("MetaDbWarmupService: Service is started");
				try {
					connect();
				} catch (Exception e) {
					// Ignored, warmup is skipped without a session
				}
				// Warmup is skipped when connect() failed, because it leaves sessionController
				// null.
				if (sessionController != null) {
					try {
						warmup();
						// The session is used only for this one warmup and is closed afterwards.
						sessionController.disconnect();
					} catch (Throwable e) {
						// Ignored
					}
				}
			}
		});
	}

	/**
	 * Called on service stop
	 */
	public void stop() {
		System.err.println("---------- Stopping MetaDb Warmup Service -----------");
	}

	/**
	 * Connects as system user, or reconnects the existing session if needed
	 */
	private void connect() throws Exception {
		if (sessionController == null) {
			System.err.println("Not connected, so reconnect...");
			try {
				
				RoiProperties rp = new RoiProperties();
	
				CredentialObject credential = new CredentialObject();
				credential.setUserName(rp.getRoiSystemUser());
				credential.setAuthInterface(new ServiceAuthInterface());
				credential.setModulInfo("MetaDbWarmupService");

				sessionController = SessionController.connect(credential);
			} catch (Exception e) {
				sessionController = null;
				// Exception may be ignored
			}
		} else {
			sessionController.reconnectIfNeeded();
		}
	}

	private void warmup() throws Throwable {
		MetaDb mdb = sessionController.getMetaDbInstance();

		// Load or create the cryptkeys
		try {
			CryptKeyController cryptKeyController = new CryptKeyController();
			// The flag is true only during key creation, so the crypt key controller sees this
			// object as privileged just for that call.
			privilegedForCrypting = true;
			cryptKeyController.createCryptKeyPair("metadb", this, sessionController);
		} catch (Exception e) {
			e.printStackTrace(System.err);
		} finally {
			// Reset in finally so the privilege never outlives the call, even on failure.
			privilegedForCrypting = false;
		}

		System.out.println("Setting superobject cache size...");
		SuperObjectClientCachedBean.loadCachedSize();

		String doWarmup = "false";
		try {
			// Only the first value of the property is read; a missing or unreadable property keeps
			// warmup disabled.
			doWarmup = mdb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/metadb/control/PerformMetaDbWarmup")[0];
		} catch (Throwable e) {
			// Property not readable, warmup stays disabled
		}

		// Compared case-insensitively, so "TRUE" also enables warmup.
		if (doWarmup.equalsIgnoreCase("true")) {

			new MetaDbUtils(sessionController);
			
			long time = System.currentTimeMillis();
			// Both itemCount and the elapsed time are measured after the MetaDbUtils call, so the
			// logged figures do not include its work.
			System.err.println("Warmup finished (" + itemCount + " Objects) in: " + (System.currentTimeMillis() - time) + " ms");
		} else {
			System.err.println("MetaDb Warmup is disabled");
		}
	}

	/**
	 * Standard isPrivilegedForCrypting method
	 */
	public boolean isPrivilegedForCrypting() {
		return privilegedForCrypting;
	}

}
