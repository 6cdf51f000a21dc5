/*
 * Publishes count test messages to the "testListener" topic and prints how much used memory grew.
 * Garbage collection runs once before the first snapshot but not before the second, so the printed
 * difference includes objects that are not yet collected.
 */
package valdator.roi.ejb.beans;

import valdator.commons.utils.MemoryUtils;
import valdator.roi.ejb.messaging.common.MessageBean;
import valdator.roi.ejb.messaging.common.MessageUtils;

import java.rmi.RemoteException;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Bean implementation class for Enterprise Bean: TestEvent
 */
public class TestEventEJB implements SessionBean {

	private SessionContext context = null;

	public void fireTestEvents(int count) throws RemoteException, Exception {
	    MemoryUtils lu = new MemoryUtils();
	    lu.runGC();
	    long snap1 = lu.usedMemory();
		// Message i carries the text "counter: i"; a count of 0 or less publishes nothing but
		// still prints a snapshot.
		for (int i = 0; i < count; i++) {
		    MessageUtils mu = new MessageUtils();
			MessageBean mb = new MessageBean();
			mb.setObjectProperty("value","counter: " + i);
			mb.setObjectProperty("eventType","testListener");
			mb.setObjectProperty(
				"className",
				"");
			mu.publishToTopic("testListener", mb, true);
		}
		long snap2 = lu.usedMemory();
		System.err.println("Memory Snapshot for " + count + " events: " + (snap2-snap1) + ", whole used memory: "+snap2);
	}

	public void ejbCreate() {
	}

	public void ejbPassivate() {
	}

	public void ejbActivate() {
	}

	public void ejbRemove() {
		context = null;
	}

	public void setSessionContext(SessionContext sc) {
		context = sc;
	}
}
