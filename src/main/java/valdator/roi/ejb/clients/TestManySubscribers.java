/*
 * Registers ten thousand subscriptions to the "updateObjectListener" topic, all using this object
 * as listener. It waits about a hundred seconds while onMessage prints the "value" property of
 * each message it gets, then unregisters every subscription and ends the JVM. The Vector of
 * holders returned by registration is the only link between the register loop and the unregister
 * loop.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.messaging.common.MessageConnectionHolder;
import valdator.roi.ejb.messaging.common.MessageUtils;

import java.util.Hashtable;
import java.util.Vector;

import javax.jms.Message;
import javax.jms.MessageListener;

public class TestManySubscribers implements MessageListener {
	private Hashtable seqHash = new java.util.Hashtable();
	
	public TestManySubscribers() {
	}
	
	public void doJob(){
		try {
			MessageUtils mu = new MessageUtils();			
			Vector messageConnectionHolders = new Vector();
			
			System.err.println("start");
			for (int i=0;i<10000;i++) {
			  messageConnectionHolders.addElement(mu.registerSubScriber(this, "updateObjectListener"));
			  if (i%100 == 0) System.err.println(i+" registriert");
			}
			System.err.println("Alle registriert");
			
			TestManySubscribers.WaitThread wt = new TestManySubscribers.WaitThread();
			wt.start();
			// The main thread waits at most 100000 ms for a thread that itself sleeps that long,
			// so this is a pause of roughly a hundred seconds.
			wt.join(100000);
			
			System.err.println("Deregistriere");
			int len = messageConnectionHolders.size();
			for (int i=0;i<len;i++) {
				MessageConnectionHolder messageConnectionHolder = (MessageConnectionHolder)messageConnectionHolders.elementAt(i);
				mu.unregisterSubScriber(messageConnectionHolder);
			}
			System.err.println("Ende");
			// System.exit stops the JVM even while other threads are still running.
			System.exit(0);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public class WaitThread extends Thread {
		public void run() {
			try {
				sleep(100000);
			} catch (Exception e) {}
		}
	}
	
	public void onMessage(Message msg) {
		try {
			System.err.println("Got messgae: "+msg.getObjectProperty("value"));
		} catch (Exception e) {}
	}
	public static void main(String[] args) {
		TestManySubscribers tca = new TestManySubscribers();
		tca.doJob();
	}
}
