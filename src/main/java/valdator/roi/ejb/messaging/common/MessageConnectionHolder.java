/*
 * Plain mutable holder for the three JMS objects of one topic subscription, plus an id and a
 * connected flag. The setters only store references, so nothing is opened, checked or closed here,
 * and callers own the lifecycle of the JMS objects.
 */
package valdator.roi.ejb.messaging.common;

import javax.jms.TopicConnection;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

/**
 * Holds the connection, session and subscriber of one topic subscription, with the id under
 * which JmsHolder keeps it.
 */
public class MessageConnectionHolder {

	/**
	 * All three JMS references stay null until a caller sets them, so getters on a fresh holder
	 * may return null.
	 */
	private TopicConnection topicConnection = null;
	private TopicSession topicSession = null;
	private TopicSubscriber topicSubscriber = null;
	private String jmsId = null;
	/**
	 * Starts true even before any connection is set, and changes only through setConnected, never
	 * by the holder itself.
	 */
	private boolean connected = true;

	public TopicConnection getTopicConnection() {
		return topicConnection;
	}

	public void setTopicConnection(TopicConnection topicConnection) {
		this.topicConnection = topicConnection;
	}

	public TopicSession getTopicSession() {
		return topicSession;
	}

	public void setTopicSession(TopicSession topicSession) {
		this.topicSession = topicSession;
	}

	public TopicSubscriber getTopicSubscriber() {
		return topicSubscriber;
	}

	public void setTopicSubscriber(TopicSubscriber topicSubscriber) {
		this.topicSubscriber = topicSubscriber;
	}

	public String getJmsId() {
		return jmsId;
	}

	public void setJmsId(String jmsId) {
		this.jmsId = jmsId;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

}
