/*
 * After server startup, runs a thread that calls TransactionController.handleJMSDisconnect every
 * 500 ms until stop sets its finished flag.
 */
package valdator.roi.ejb.mbeans;

import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.commons.server.ServiceUtils;
import valdator.roi.ejb.messaging.common.TransactionController;

public class DeRegisterJMSService implements DeRegisterJMSServiceMBean {

	private RemoveJMSThread rjmst = null;
	
	@Override
	public void start() {
		System.err.println("---------- Starting DeRegisterJMSService -----------");
	
		new ValdatorCoreStartDescLogger().writeDescToFile("Starting deregister jms service...\n\n", "");
		
		ServiceUtils.whenStarted(new Runnable() {
			public void run() {
				rjmst = new RemoveJMSThread();
				rjmst.start();
			}
		});
		
	}

	@Override
	public void stop() {
		
		System.err.println("---------- Stopping DeRegisterJMSService -----------");
		try {
			// If stop runs before the startup callback has created the thread, rjmst is null and
			// the resulting exception is caught and ignored.
			rjmst.finished = true;
		} catch (Exception e) {
		}
	}

	public class RemoveJMSThread extends Thread {
		
		public boolean finished = false;
		
		@Override
		public void run() {
			while(!finished) {
				try {
					// Sleeps first, so the first call comes 500 ms after the thread starts; any
					// exception is printed and the loop keeps going.
					sleep(500);
					TransactionController.handleJMSDisconnect();
				} catch (Exception e) {
					e.printStackTrace(System.err);
				}
			}
		}
	}

}
