/*
 * A background thread that closes one subscriber connection through finallyUnregisterSubScriber
 * and then marks the holder disconnected, logging any failure instead of propagating it.
 */
package valdator.roi.ejb.messaging.common;

public class SubscriberCloseThread extends Thread {

	private MessageConnectionHolder msgConnectionHolder = null;

		
	public SubscriberCloseThread(MessageConnectionHolder msgConnectionHolder) {
		this.msgConnectionHolder = msgConnectionHolder;
	}
		
	@Override
	public void run() {
		try {
			MessageUtils mu = new MessageUtils();
			mu.finallyUnregisterSubScriber(msgConnectionHolder);
			msgConnectionHolder.setConnected(false);
							 	
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}	
	}


}
