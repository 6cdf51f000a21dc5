/*
 * Periodically deletes global objects whose expiration date has passed. start registers the first
 * started instance as the shared singleton, and run always forwards to that instance, so the
 * session held in sessionController is reused across runs. Each run does nothing until auto update
 * has finished or while import mode is on. Otherwise it connects as the system user, searches for
 * objects expiring between MIN_EXPIRATION and now, and deletes each one in its own transaction
 * unless its system flags protect it. Progress and outcome are reported through a Trace opened for
 * the run.
 */
package valdator.roi.ejb.mbeans;

import valdator.commons.cron.Trace;
import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.commons.server.ServiceUtils;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.ejb.common.TransactionProperties;
import valdator.roi.search.SearchClass;

import java.util.Date;

/**
 * This service searches for expired objects and deletes them
 */
public class ExpirationDateService implements ExpirationDateServiceMBean {

	/**
	 * Holds the SessionController
	 */
	private SessionController sessionController;

	/**
	 * Holds the singleton instance of this class
	 */
	private static ExpirationDateService instance;
	
	/**
	 * Create the minimum expiration date
	 */
	public static final Date MIN_EXPIRATION = new Date(1000 * 60 * 60 * 24);
	
	/**
	 * Returns the singleton instance
	 */
	public static ExpirationDateService getInstance() {
		return instance;
	}

	/**
	 * Called on service start
	 */
	public void start() {
		System.err.println("----------- Starting Expiration Date Service -----------");
		// Only the first started instance becomes the singleton; later starts leave it in place,
		// and run on any instance works through it.
		if (instance == null) {
			instance = this;
		}

		// Write start message to the start log
		ValdatorCoreStartDescLogger startLogger = new ValdatorCoreStartDescLogger();
		startLogger.writeDescToFile("Starting expiration date service...\n\n", "");
	}

	/**
	 * Called on service stop
	 */
	public void stop() {
		System.err.println("---------- Stopping Expiration Date Service -----------");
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
				credential.setModulInfo("ExpirationDateService");

				sessionController = SessionController.connect(credential);
			} catch (Exception e) {
				// A failed login is swallowed and leaves the field null, so the next call tries a
				// fresh login instead of a reconnect.
				sessionController = null;
				// Exception may be ignored
			}
		} else {
			sessionController.reconnectIfNeeded();
		}
	}

	public void run() {
		// Delegates to the singleton set in start, so every trigger shares one session and its
		// state.
		instance.runInternal();
	}

	/**
	 * Checks for objects with expiration date<br>
	 * If expired then delete them.
	 */
	private void runInternal() {
		try (Trace.Auto trace = Trace.auto("valdator expiration date service")) {
			// Wait for auto update
			if (!ServiceUtils.autoupdateFinished()) {
				// Returning here still closes the trace through the try-with-resources, just
				// without marking it ended.
				return;
			}
			// export import is ongoing
			if (SessionController.getImportMode()) {
				trace.ended();
				return;
			}

			System.err.println("**************************************************");
			System.err.println("ExpirationAgent: Timer has been called");
			System.err.println("**************************************************");

			try {
				trace.working("Connecting");
				connect();

				/**
				 * Search for all expired objects
				 */
				trace.working("Searching all objects with expiration date");
				SearchClass sc = new SearchClass(sessionController);
				sc.setClassname(new String[] { GlobalObjectClientBean.CLASS_NAME });

				/**
				 * Search for expiration date greater than the minimum and
				 * lesser than now
				 */
				sc.setAttributeGREATER_THAN(GlobalObjectClientBean.CLASS_NAME, GlobalObjectClientBean.EXPIRATIONDATE_ATTRIBUTE, MIN_EXPIRATION, false);
				// Together with the previous line this selects dates greater than MIN_EXPIRATION,
				// which is 1000*60*60*24 = 86,400,000 ms past the epoch, and less than the current
				// time.
				sc.setAttributeLESS_THAN(GlobalObjectClientBean.CLASS_NAME, GlobalObjectClientBean.EXPIRATIONDATE_ATTRIBUTE, new Date(), false);
				sc.setSearchClauseAND();
				sc.openSearch(GlobalObjectClientBean.CLASS_NAME, "ExpirationDateTimerTask.run");

				try {
					System.err.println("ExpirationDate SQL: " + sc.getSQL());

					// The loop is bounded both by the select counter and by next(), so it stops at
					// whichever runs out first; an exception for one item is printed and the loop
					// moves on to the next.
					int len = sc.getSelectCounter();

					for (int i = 0; i < len; i++) {
						try {
							if (!sc.next()) {
								// No more results
								break;
							}
							// Checked before each item rather than once per run, as the session
							// may need renewing partway through a long result list.
							sessionController.reconnectIfNeeded();

							trace.working("Deleting expired object");							
							GlobalObjectClientBean globalObject = sc.getItem();
							long systemFlags = globalObject.getSystemFlags();
							// Skips the object if either protection bit is set; e.g. flags
							// carrying only SYSTEMFLAG_NOTDELETE give a nonzero AND and land in
							// the else branch.
							if ((systemFlags & (GlobalObjectClientBean.SYSTEMFLAG_NOTCHANGE | GlobalObjectClientBean.SYSTEMFLAG_NOTDELETE)) == 0) {
								try (Transaction t = new valdator.roi.ejb.common.Transaction(TransactionProperties.getDeleteTransactionTimeout())){	
									System.err.println(globalObject.getName() + ", " + globalObject.getId() + ": has expired, deleting");
									SuperObjectClientBeanDefinition def = globalObject.getNewDefinition(sessionController);
									def.setSystemOption("deleteAllReferencesFromThisObject", "");
									globalObject.delete(def);
									// Reached only when the delete returned normally; an exception
									// leaves the transaction uncommitted when the
									// try-with-resources closes it.
									t.commit();
								}
							} else {
								System.err.println(globalObject.getName() + ", " + globalObject.getId()
										+ ": has expired, but may not be deleted yet, skipping");
							}
						} catch (Exception e) {
							e.printStackTrace(System.err);
						}
					}
				} finally {
					// Closes the search even when the loop exits by exception.
					sc.closeSearch();
				}
				trace.ended();
			} catch (Exception e) {
				// A failure to connect, search or close marks the whole run failed; the next run
				// starts over from connect.
				trace.failed();
				e.printStackTrace(System.err);
			}
		}
	}
}
