package valdator.roi.ejb.beans;

import valdator.roi.ejb.common.EJBHomeHolder;
import valdator.roi.ejb.messaging.common.MessageBean;

import java.rmi.RemoteException;
import java.util.Enumeration;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.jms.DeliveryMode;
import javax.jms.Message;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/**
 * Session bean (ejb/EventAgent) that publishes a MessageBean to a JMS topic: every key of the
 * bean becomes an object property of the message. sendEvent publishes within the caller's
 * transaction, so the message goes out when that transaction commits and not at all when it
 * rolls back; sendEventNotTransacted publishes at once.
 */
public class EventAgentEJB implements SessionBean {

	protected SessionContext context = null;

	public EventAgentEJB() {
	}

	public void ejbCreate() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void ejbRemove() {
	}

	public void setSessionContext(SessionContext sessionContext) {
		this.context = sessionContext;
	}

	public void sendEvent(final String topicName, final MessageBean value, boolean transacted) throws RemoteException, Exception {
		// Only an active transaction is joined. One marked for rollback or already completing
		// counts as none, and the event is then published at once.
		Transaction transaction = getTransaction();
		if (transaction == null) {
			publish(topicName, value);
			return;
		}
		transaction.registerSynchronization(new Synchronization() {
			public void beforeCompletion() {
			}

			public void afterCompletion(int status) {
				// Rollback or an unknown outcome publishes nothing.
				if (status == Status.STATUS_COMMITTED) {
					try {
						publish(topicName, value);
					} catch (Exception e) {
						// The transaction is already over, so a failed publish can only be logged.
						e.printStackTrace(System.err);
					}
				}
			}
		});
	}

	public void sendEventNotTransacted(String topicName, MessageBean value, boolean transacted) throws RemoteException, Exception {
		publish(topicName, value);
	}

	/**
	 * The active transaction of the calling thread, or null when there is none.
	 */
	private Transaction getTransaction() throws Exception {
		TransactionManager tm = (TransactionManager) EJBHomeHolder.getHome("java:/TransactionManager");
		Transaction transaction = tm.getTransaction();
		if (transaction == null || transaction.getStatus() != Status.STATUS_ACTIVE) {
			return null;
		}
		return transaction;
	}

	private void publish(String topicName, MessageBean value) throws Exception {
		TopicConnectionFactory factory = (TopicConnectionFactory) EJBHomeHolder.getHome("java:/ConnectionFactory");
		Topic topic = (Topic) EJBHomeHolder.getHome("topic/" + topicName);
		TopicConnection topicConnection = factory.createTopicConnection();
		try {
			// A non-transacted session, so publish takes effect at once; the tie to the caller's
			// transaction is made in sendEvent.
			TopicSession topicSession = topicConnection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
			TopicPublisher topicPublisher = topicSession.createPublisher(topic);
			// Non-persistent messages are lost if the broker stops before delivering them.
			topicPublisher.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
			Message message = topicSession.createMessage();

			Enumeration<?> keysEnum = value.keys();
			while (keysEnum.hasMoreElements()) {
				String key = (String) keysEnum.nextElement();
				// setObjectProperty throws unless the key is a valid property name and the value a
				// string or primitive wrapper.
				message.setObjectProperty(key, value.getObjectProperty(key));
			}

			topicPublisher.publish(message);
			topicSession.close();
		} finally {
			// Closing the connection also closes its session and publisher, including when
			// publishing failed.
			topicConnection.close();
		}
	}

}
