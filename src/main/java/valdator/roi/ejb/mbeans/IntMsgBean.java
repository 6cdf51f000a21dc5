package valdator.roi.ejb.mbeans;

import javax.jms.Message;

/**
 * Internal bean to handle messages
 */
public class IntMsgBean {

	// Holds the event type
	private String eventType = null;

	// Holds the time stamp
	private String forceTS = null;
	
	// Holds the object id
	private Long objectId = null;
	
	// Holds the time when a message was added to the queue
	private long queueTime = 0;

	// Constructor with javax.jms.Message
	public IntMsgBean(Message msg) {
		try {

			// Save values
			this.eventType = (String) msg.getObjectProperty("eventType");
			// The property value is expected to be a String; any other type throws
			// ClassCastException and leaves the remaining fields unset.
			this.forceTS = (String) msg.getObjectProperty("forceTimePhasedAction");

			Object object = msg.getObjectProperty("value");
			// A value that is not a Long leaves objectId null.
			if (object instanceof Long) {
				this.objectId = (Long) object;
			}
		} catch (Exception e) {
			// auch das wird ignoriert
		}
	}

	/**
	 * This generates an key
	 */
	public String getKey() {
		// Null parts appear as the text "null", for example "create_null_null"; equal keys
		// identify messages that count as duplicates.
		return eventType + "_" + objectId + "_" + forceTS;
	}

	public long getQueueTime() {
		return queueTime;
	}

	public void setQueueTime(long queueTime) {
		this.queueTime = queueTime;
	}

	/**
	 * Returns the eventType
	 */
	public String getEventType() {
		return eventType;
	}

	/**
	 * Sets the eventType
	 */
	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public String getForceTS() {
		return forceTS;
	}

	public void setForceTS(String forceTS) {
		this.forceTS = forceTS;
	}


	public Long getObjectId() {
		return objectId;
	}

	public void setObjectId(Long id) {
		this.objectId = id;
	}
}
