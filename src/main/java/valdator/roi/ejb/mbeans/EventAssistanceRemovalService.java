/*
 * Deletes expired event-assistance objects each time run is called, while start and stop only log
 * and register the instance. run passes the call to the first registered instance. That instance
 * does nothing until auto-update has finished or while import mode is on. Otherwise it connects as
 * the system user, deletes expired objects in a transaction, and disconnects.
 */
package valdator.roi.ejb.mbeans;

import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.commons.server.ServiceUtils;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.SessionController;

public class EventAssistanceRemovalService implements EventAssistanceRemovalServiceMBean {

	private SessionController sessionController = null;
	/**
	 * Holds the first object whose start or run called getInstance; later objects hand their work
	 * to it, so the session state lives only there.
	 */
	private static EventAssistanceRemovalService instance = null;
	
	@Override
	public void start() {
		System.err.println("---------- Starting EventAssistance Removal Service -----------");
		getInstance();
		
		new ValdatorCoreStartDescLogger().writeDescToFile("Starting eventassistance removal service...\n\n", "");
	}

	@Override
	public void stop() {
		System.err.println("---------- Stopping EventAssistance Removal Service -----------");
	}
	
	

	private void connect() throws Exception {
		if (sessionController == null) {
			System.err.println("Not connected, so reconnect...");
			try {
				RoiProperties rp = new RoiProperties();
				CredentialObject credential = new CredentialObject();
				credential.setUserName(rp.getRoiSystemUser());
				credential.setAuthInterface(new ServiceAuthInterface());
				credential.setModulInfo("EventAssistanceRemovalService");

				sessionController = SessionController.connect(credential);
			} catch (Exception e) {
				// A failed login leaves sessionController null, so the next connect tries a fresh
				// login.
				sessionController = null;
			}
		} else {
			sessionController.reconnectIfNeeded();
		}
		
	}
	
	public void run() {
		getInstance();
		instance.runInternal();
	}
	
	private void runInternal() {
		if (ServiceUtils.autoupdateFinished()) {
			if (SessionController.getImportMode())
				return;
			
			System.err.println("**************************************************");
			System.err.println("EventAssistanceRemovalService: Timer has been called");
			System.err.println("**************************************************");
			RoiTransactionHandler rth = null;
			try {
				connect();
				rth = new RoiTransactionHandler();
				rth.begin();
				sessionController.eventAssistanceDeleteExpirationObjects();

				// Setting rth to null after end stops the finally block from aborting a completed
				// transaction; any exception before this point leads to an abort.
				rth.end();
				rth = null;
				// sessionController stays non-null after disconnect, so the next run's connect
				// calls reconnectIfNeeded instead of logging in again.
				sessionController.disconnect();
			} catch (Exception e) {
				e.printStackTrace(System.err);
			} finally {
				if (rth != null) {
					try {
						rth.abort();
					} catch (Exception e) {
					}
				}
			}
		}
	}
	
	private EventAssistanceRemovalService getInstance() {
		if (instance==null) {
			instance = this;
		}
		return instance;
	}

}
