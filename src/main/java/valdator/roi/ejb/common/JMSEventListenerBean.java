/*
 * Mutable record kept per watched listener: an id, the listener, two timestamps and two flags. The
 * constructor is the only code that sets a value by itself; everything else is plain getters and
 * setters.
 */
package valdator.roi.ejb.common;

/**
 * A JMS listener as JMSEventController watches it: the time of the last check, whether the answer came, and whether to drop it.
 */
public class JMSEventListenerBean {

	/**
	 * Free string; nothing here enforces that ids are unique.
	 */
	private String id;
	private JMSEventListenerInterface jmsEventListener;
	private long lastCheckTime;
	private long lastAnswerTime;
	private boolean eventReceived;
	private boolean removeEvent;

	public JMSEventListenerBean() {
		// lastCheckTime starts at creation time in epoch milliseconds from
		// System.currentTimeMillis, while lastAnswerTime stays 0 and both flags stay false until
		// set.
		lastCheckTime = System.currentTimeMillis();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public JMSEventListenerInterface getJmsEventListener() {
		return jmsEventListener;
	}

	public void setJmsEventListener(JMSEventListenerInterface jmsEventListener) {
		this.jmsEventListener = jmsEventListener;
	}

	public long getLastCheckTime() {
		return lastCheckTime;
	}

	public void setLastCheckTime(long lastCheckTime) {
		this.lastCheckTime = lastCheckTime;
	}

	public long getLastAnswerTime() {
		return lastAnswerTime;
	}

	public void setLastAnswerTime(long lastAnswerTime) {
		this.lastAnswerTime = lastAnswerTime;
	}

	public boolean getEventReceived() {
		return eventReceived;
	}

	public void setEventReceived(boolean eventReceived) {
		this.eventReceived = eventReceived;
	}

	public boolean getRemoveEvent() {
		return removeEvent;
	}

	public void setRemoveEvent(boolean removeEvent) {
		this.removeEvent = removeEvent;
	}

}
