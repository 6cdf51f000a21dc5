package valdator.roi.ejb.common;

/**
 * A JMS subscriber that JMSEventController checks: it sends itself a check event, and subscribes
 * again when the answer does not come.
 */
public interface JMSEventListenerInterface {

	public void sendCheckEvent();

	/**
	 * Returns nothing and declares no exception, so failures must be handled inside.
	 */
	public void reconnectEvent();
}
