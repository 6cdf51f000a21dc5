/*
 * Turns content-object changes, reads and moves into named events, and manages the JMS topic
 * subscriptions that receive them. Each event builder fills a MessageBean and hands it to
 * publishToTopic. Depending on the topic, publishToTopic first feeds the text index queues. It
 * then drops repeats already sent in the current transaction, sends the event through an
 * EventAgent bean and finally broadcasts it locally. Subscribers register through
 * registerSubScriber, which records them in the static subscriptions map and in JmsHolder.
 * Unregistering only queues the connection id, and TransactionController closes it later through
 * finallyUnregisterSubScriber.
 */
package valdator.roi.ejb.messaging.common;

import valdator.roi.common.utils.Broadcast;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.EJBHomeHolder;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.QueueUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.TextIndexQueue;
import valdator.roi.ejb.common.TransactionTracker;
import valdator.roi.ejb.interfaces.home.EventAgentHome;
import valdator.roi.ejb.interfaces.remote.EventAgentRemote;
import valdator.roi.ejb.mbeans.MetadataInheritanceAttachedService;
import valdator.roi.ejb.mbeans.PathIndexService;
import valdator.roi.searchengine.IndexHandlerInterface;
import valdator.roi.searchengine.IndexHelper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.jms.DeliveryMode;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

public class MessageUtils {
	/**
	 * Number of subscriber connections currently open: raised by registerSubScriber and lowered by
	 * finallyUnregisterSubScriber, even when closing fails.
	 */
	public static long subScriberCounter;

	public Object syncObject = new Object();
	public Object sync = new Object();

	/**
	 * Last value handed out by getSequenceId; it is shared by all instances because it is static.
	 */
	public static long sequenceId;
	/**
	 * Counts of events that passed or were dropped by the per-transaction duplicate check in
	 * publishToTopic; doubleMessages is the dropped count.
	 */
	public static long realMessages;
	public static long doubleMessages;


	/**
	 * Live subscriptions keyed by listener text plus topic name, so a second registration of the
	 * same pair replaces the first entry.
	 */
	public static Map<String, Subscription> subscriptions = new ConcurrentHashMap<>();

	/**
	 * One registered listener, with the stack trace taken when it subscribed, so an open
	 * subscription can be traced back to the code that created it.
	 */
	public static class Subscription {
		public final String key;
		public final String stack;

		private Subscription(String key, String stack) {
			this.key = key;
			this.stack = stack;
		}

		/**
		 * Called by registerSubScriber before any JMS resources are created, so the record exists
		 * even if the connection setup later throws.
		 */
		public static void add(MessageListener listener, String topicName) {

			final String key = getKey(listener, topicName);
			// get client stack where the MessageListener is created, to identify its source
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			// The Throwable is never thrown; printing it only captures the current call stack as
			// text.
			new Throwable().printStackTrace(pw);
			String stack = sw.toString();

			subscriptions.put(key, new Subscription(key, stack));
		}

		public static void remove(MessageListener listener, String topicName) {
			subscriptions.remove(getKey(listener, topicName));
		}

		/**
		 * Depends on the listener's toString, so two listeners whose toString values are equal
		 * would share one key.
		 */
		private static String getKey(MessageListener listener, String topicName) {
			return listener.toString() + "_" + topicName;
		}
	}

	public MessageUtils() {
	}

	/**
	 * Convenience form that registers a subscriber on a non-transacted session.
	 */
	public MessageConnectionHolder registerSubScriber(MessageListener listener, String topicName) throws Exception {
		return registerSubScriber(listener, topicName, false);
	}

	/**
	 * Path-update event: it is queued for text indexing with kind 2 and also sent, unlike
	 * sendUpdateToPathEvent, which only queues.
	 */
	public void sendUpdatePathEvent(SuperObjectClientBean clientBean, SuperObjectClientBeanDefinition def) throws Exception {
		MessageBean mb = new MessageBean();
		mb.setObjectProperty("value", clientBean.getId());
		mb.setObjectProperty("uuid", clientBean.getUUID());
		mb.setObjectProperty("eventType", "updatePathListener");
		mb.setObjectProperty("className", clientBean.getClassName());
		publishToTopic(clientBean.getSessionController(), "updatePathListener", mb, true);
	}

	public void sendContentTransferEvent(SessionController sessionController) throws Exception {
		MessageBean mb = new MessageBean();
		mb.setObjectProperty("value", "ContentTransfer");
		mb.setObjectProperty("eventType", "contentTransferListener");
		publishToTopic(sessionController, "contentTransferListener", mb, true);
	}

	/**
	 * publishToTopic routes this topic to the "topathindex" queue and wakes PathIndexService, then
	 * returns without sending an event or broadcasting.
	 */
	public void sendUpdateToPathEvent(SuperObjectClientBean clientBean, SuperObjectClientBeanDefinition def) throws Exception {
		MessageBean mb = new MessageBean();
		mb.setObjectProperty("value", clientBean.getId());
		mb.setObjectProperty("uuid", clientBean.getUUID());
		mb.setObjectProperty("eventType", "updateToPathListener");
		mb.setObjectProperty("className", clientBean.getClassName());
		publishToTopic(clientBean.getSessionController(), "updateToPathListener", mb, true);
	}

	public void sendCloudEvent(String eventObjectId, Long userId, String eventId, String eventComment, long multiplier, String additionalInfo)
			throws Exception {
	}

	/**
	 * Like sendUpdateToPathEvent, this only reaches the "tometadatainheritanceindex" queue; no
	 * uuid is set because that queue uses only the id.
	 */
	public void sendUpdateToMetaDataInheritanceEvent(SuperObjectClientBean clientBean, SuperObjectClientBeanDefinition def) throws Exception {
		MessageBean mb = new MessageBean();
		mb.setObjectProperty("value", clientBean.getId());
		mb.setObjectProperty("eventType", "updateToMetaDataInheritanceListener");
		mb.setObjectProperty("className", clientBean.getClassName());
		publishToTopic(clientBean.getSessionController(), "updateToMetaDataInheritanceListener", mb, true);
	}

	/**
	 * Unlike the other builders, the "value" id comes from the definition rather than the client
	 * bean.
	 */
	public void sendCreateEvent(SuperObjectClientBean clientBean, SuperObjectClientBeanDefinition def) throws Exception {
		MessageBean mb = prepare(clientBean, def);
		mb.setObjectProperty("value", def.getId());
		mb.setObjectProperty("uuid", clientBean.getUUID());
		mb.setObjectProperty("eventType", "createObjectListener");
		publishToTopic(clientBean.getSessionController(), "createObjectListener", mb, true);
	}

	public void sendUpdateEvent(SuperObjectClientBean clientBean, SuperObjectClientBeanDefinition def) throws Exception {
		MessageBean mb = prepare(clientBean, def);
		mb.setObjectProperty("value", clientBean.getId());
		mb.setObjectProperty("uuid", clientBean.getUUID());
		mb.setObjectProperty("eventType", "updateObjectListener");
		publishToTopic(clientBean.getSessionController(), "updateObjectListener", mb, true);
	}

	/**
	 * Builds the base bean for create and update events: the class name, plus one "true" flag for
	 * each system option present on the definition. A null definition skips all option flags.
	 */
	private static MessageBean prepare(SuperObjectClientBean clientBean, SuperObjectClientBeanDefinition def) throws Exception {
		MessageBean mb = new MessageBean();
		mb.setObjectProperty("className", clientBean.getClassName());

		if (def != null) {

			if (def.getSystemOption("doNotEA") != null) {
				// ea soll nicht ausgeloest werden
				mb.setObjectProperty("NoEventAssistanceObject", "true");
			}

			if (def.getSystemOption("forceTimePhasedAction") != null) {
				// zeitgesteuerte aktion soll forciert ausgeloest werden
				mb.setObjectProperty("forceTimePhasedAction", "true");
			}

			if (def.getSystemOption("ForceEA") != null) {
				// ea soll forciert ausgeloest werden
				mb.setObjectProperty("ForceEventAssistanceObject", "true");
			}

			if (def.getSystemOption("ShowAlwaysEA") != null) {
				// ea soll immer angezeigt werden
				mb.setObjectProperty("ShowAlwaysEA", "true");
			}

			if (def.getSystemOption("NoCache") != null) {
				// kein cache verwenden
				mb.setObjectProperty("NoCache", "true");
			}
		}

		// The session-wide doNotEA setting adds the same flag as the "doNotEA" option, even when
		// def is null.
		if (clientBean.getSessionController().getDoNotEA()) {
			// ea soll nicht ausgeloest werden
			mb.setObjectProperty("NoEventAssistanceObject", "true");
		}

		return mb;
	}

	/**
	 * Sent as an update event with ForceEventAssistanceObject set, which also makes publishToTopic
	 * skip its duplicate check; an empty or null user list sends nothing.
	 */
	public void sendCustomEventAssistanceEvent(SuperObjectClientBean clientBean, List<DirectoryUserObjectClientBean> users) throws Exception {
		if (users == null || users.size() <= 0)
			return;

		StringBuilder userSequences = new StringBuilder();
		boolean first = true;
		for (DirectoryUserObjectClientBean user : users) {
			if (first) {
				first = false;
			} else {
				// Joins user sequences with "||", so users with sequences 5, 9 and 12 give
				// "5||9||12".
				userSequences.append("||");
			}
			userSequences.append(user.getUserSequence());
		}

		MessageBean mb = new MessageBean();
		mb.setObjectProperty("value", clientBean.getId());
		mb.setObjectProperty("uuid", clientBean.getUUID());
		mb.setObjectProperty("eventType", "updateObjectListener");
		mb.setObjectProperty("className", clientBean.getClassName());
		mb.setObjectProperty("ForceEventAssistanceObject", "true");
		mb.setObjectProperty("eventSubType", "customEventAssistance");
		mb.setObjectProperty("users", userSequences.toString());
		publishToTopic(clientBean.getSessionController(), "updateObjectListener", mb, true);
	}

	/**
	 * A null bean is a no-op; paths are joined with "/", so fromPath "/a" and fromName "x" give
	 * "/a/x".
	 */
	public void sendMoveEvent(SuperObjectClientBean clientBean, String fromPath, String fromName, String toPath, String toName) throws Exception {
		if (clientBean == null)
			return;

		MessageBean mb = new MessageBean();
		mb.setObjectProperty("value", clientBean.getId());
		mb.setObjectProperty("uuid", clientBean.getUUID());
		mb.setObjectProperty("fromFullPath", fromPath + "/" + fromName);
		mb.setObjectProperty("toFullPath", toPath + "/" + toName);
		mb.setObjectProperty("eventType", "updateObjectListener");
		mb.setObjectProperty("className", clientBean.getClassName());
		publishToTopic(clientBean.getSessionController(), "updateObjectListener", mb, true);
	}

	public void sendDeleteEvent(SuperObjectClientBean clientBean) throws Exception {
		MessageBean mb = new MessageBean();
		mb.setObjectProperty("value", clientBean.getId());
		mb.setObjectProperty("uuid", clientBean.getUUID());
		mb.setObjectProperty("eventType", "deleteObjectListener");
		mb.setObjectProperty("className", clientBean.getClassName());
		publishToTopic(clientBean.getSessionController(), "deleteObjectListener", mb, true);
	}

	/**
	 * Order matters: the listener is attached before connect.start(), so no message can arrive
	 * without a listener. The returned holder's jmsId is what unregisterSubScriber later uses to
	 * close it.
	 */
	public MessageConnectionHolder registerSubScriber(MessageListener listener, String topicName, boolean transacted) throws Exception {
		Subscription.add(listener, topicName);
		TopicConnectionFactory factory = (TopicConnectionFactory) EJBHomeHolder.getHome("java:/ConnectionFactory");
		Topic topic = (Topic) EJBHomeHolder.getHome("topic/" + topicName);
		TopicConnection connect = factory.createTopicConnection();
		TopicSession session = connect.createTopicSession(transacted, Session.AUTO_ACKNOWLEDGE);
		TopicSubscriber subscriber = session.createSubscriber(topic);
		subscriber.setMessageListener(listener);
		connect.start();
		MessageConnectionHolder msgConnectionHolder = new MessageConnectionHolder();
		msgConnectionHolder.setTopicConnection(connect);
		msgConnectionHolder.setTopicSession(session);
		msgConnectionHolder.setTopicSubscriber(subscriber);
		// JmsHolder issues the id under which TransactionController later finds this connection to
		// close.
		String jmsId = JmsHolder.addConnection(msgConnectionHolder);
		msgConnectionHolder.setJmsId(jmsId);
		synchronized (syncObject) {
			subScriberCounter++;
		}
		return msgConnectionHolder;
	}

	/**
	 * Removes the subscription record, printing but not propagating any failure, and then only
	 * queues the jmsId. The JMS connection stays open until
	 * TransactionController.handleJMSDisconnect runs and no commit is in progress.
	 */
	public void unregisterSubScriber(MessageConnectionHolder msgConnectionHolder) throws Exception {
		try {
			String topicName = msgConnectionHolder.getTopicSubscriber().getTopic().getTopicName();
			MessageListener listener = msgConnectionHolder.getTopicSubscriber().getMessageListener();
			Subscription.remove(listener, topicName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// the connection is closed later by TransactionController.handleJMSDisconnect
		TransactionController.addJmsId(msgConnectionHolder.getJmsId());
	}

	/**
	 * Synchronized on the class, so concurrent callers get distinct values; the first call returns
	 * 1.
	 */
	public static synchronized long getSequenceId() {
		sequenceId++;
		return sequenceId;
	}

	/**
	 * Stops delivery before closing the session and then the connection. Failures are printed, and
	 * the counter is still decremented in the finally block.
	 */
	public void finallyUnregisterSubScriber(MessageConnectionHolder msgConnectionHolder) throws Exception {
		try {
			msgConnectionHolder.getTopicConnection().stop();
			msgConnectionHolder.getTopicSession().close();
			msgConnectionHolder.getTopicConnection().close();

		} catch (Exception ex) {
			ex.printStackTrace(System.err);
		} finally {
			synchronized (syncObject) {
				subScriberCounter--;
			}
		}
	}

	/**
	 * In cluster mode nothing happens at all: no indexing, no sending and no broadcast.
	 */
	public void publishToTopic(SessionController sessionController, String topicName, MessageBean value, boolean transacted) throws Exception {
		if (sessionController.isInClusterMode()) {
			return;
		}
		publishToTopic(topicName, value, transacted);
	}

	/**
	 * Indexing is handled first, inside try-with-resources, so the index handler is closed both on
	 * normal exit and on the early returns below. Both "value" and "uuid" are cast without checks,
	 * so the indexed topics need a Long id in "value".
	 */
	public void publishToTopic(String topicName, MessageBean value, boolean transacted) throws Exception {
		try (final IndexHandlerInterface indexHandler = IndexHelper.getIndexHandlerDefault()) {
			if (indexHandler.shouldPreIndex(topicName)) {
				indexHandler.preIndex(topicName, (Long) value.get("value"), ((String) (value.get("uuid"))));
			}

			if ("createObjectListener".equals(topicName)) {
				// Create and delete share kind 0; a delete is marked by negating the id, so object
				// 42 is queued as -42.
				TextIndexQueue.insert(0, ((Long) (value.get("value"))).longValue(), ((String) (value.get("uuid"))));
			}

			if ("deleteObjectListener".equals(topicName)) {
				TextIndexQueue.insert(0, -1 * ((Long) (value.get("value"))).longValue(), ((String) (value.get("uuid"))));
			}

			if ("updateObjectListener".equals(topicName)) {
				TextIndexQueue.insert(1, ((Long) (value.get("value"))).longValue(), ((String) (value.get("uuid"))));
			}

			if ("updatePathListener".equals(topicName)) {
				TextIndexQueue.insert(2, ((Long) (value.get("value"))).longValue(), ((String) (value.get("uuid"))));
			}

			if ("updateToMetaDataInheritanceListener".equals(topicName)) {
				// These two topics only feed the index queues and wake their services; the early
				// return means they are never sent or broadcast.
				QueueUtils.add("tometadatainheritanceindex", (Long) value.get("value"), () -> MetadataInheritanceAttachedService.wake());
				return;
			}

			if ("updateToPathListener".equals(topicName)) {
				QueueUtils.add("topathindex", (Long) value.get("value"), () -> PathIndexService.wake());
				return;
			}
		}

		// skip messages already sent within the current transaction
		boolean doSend = true;
		try {
			final Object o = value.getObjectProperty("value");
			final Object o1 = value.getObjectProperty("valueRightObject");

			// Events carrying either force flag bypass the check and are always sent.
			if ((value.getObjectProperty("ForceEventAssistanceObject") == null) && (value.getObjectProperty("forceTimePhasedAction") == null)) {
				if (o instanceof Long) {
					final Long l = (Long) o;
					final Long l1 = (Long) o1;

					// The key combines topic, id and transacted flag, for example
					// "updateObjectListener_42_true". With a valueRightObject of 7 it becomes
					// "updateObjectListener_42_true_7_true".
					String msgId = topicName + "_" + l.longValue() + "_" + transacted;
					if (l1 != null) {
						msgId += "_" + l1.longValue() + "_" + transacted;
					}

					// TransactionTracker holds the keys already sent, so a second identical event
					// within the same transaction is counted and dropped.
					if (TransactionTracker.containsMessage(msgId)) {
						doubleMessages++;
						doSend = false;
					} else {
						realMessages++;
						TransactionTracker.addMessage(msgId);
					}
				}
			}
		} catch (Exception e) {
			// Tracking errors are only logged; doSend keeps its last value, which is true unless a
			// duplicate was already found.
			System.err.println("Error in Tracking");
		}

		// A fresh EventAgent bean is created and removed for every event. The local broadcast runs
		// only after the remote send has returned without an exception.
		if (doSend) {
			EventAgentHome eventAgent = (EventAgentHome) EJBHomeHolder.getHome("ejb/EventAgent");

			EventAgentRemote remote = eventAgent.create();
			if (transacted) {
				remote.sendEvent(topicName, value, transacted);
			} else {
				remote.sendEventNotTransacted(topicName, value, transacted);
			}
			remote.remove();

			broadcast(value);
		}
	}

	/**
	 * Publishes on the local Broadcast channel named by the bean's eventType. For unread events
	 * this is "resetAccessCounterListener", even though they are sent on the read topic.
	 */
	public void broadcast(final MessageBean data) throws Exception {
		final String topicName = (String) data.get("eventType");
		Broadcast.pub(topicName, data);
	}

	//
	// erfordert nicht eine transaktion
	//
	public void publishToQueue(String queueName, Object value) throws Exception {
		// Sends one property-only message whose "value" property carries the argument, using a
		// fresh connection per call. The connection is not started, since sending does not require
		// it.
		QueueConnectionFactory factory = (QueueConnectionFactory) EJBHomeHolder.getHome("java:/ConnectionFactory");
		Queue queue = (Queue) EJBHomeHolder.getHome("queue/" + queueName);
		QueueConnection connect = factory.createQueueConnection();

		// Non-transacted with auto-acknowledge, so the send takes effect without a commit.
		QueueSession session = connect.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
		QueueSender sender = session.createSender(queue);
		Message msg = session.createMessage();
		msg.setObjectProperty("value", value);
		sender.send(msg);
		connect.close();
	}

	//
	// ermöglicht ein senden von messages direkt über ejb
	//
	public void sendThroughEJB(String topicName, MessageBean value, boolean transacted) throws Exception {
		// Uses component-environment names rather than the global ones used by registerSubScriber,
		// and publishes non-persistently. The session and connection are closed in the finally
		// block, with close errors ignored.
		TopicConnectionFactory factory = (TopicConnectionFactory) EJBHomeHolder.getHome("java:comp/env/jms/MyTopicConnection");
		TopicConnection topicConnection = factory.createTopicConnection();
		TopicSession topicSession = null;

		try {
			Topic topic = (Topic) EJBHomeHolder.getHome("java:comp/env/jms/" + topicName);

			topicSession = topicConnection.createTopicSession(transacted, Session.AUTO_ACKNOWLEDGE);

			TopicPublisher topicPublisher = topicSession.createPublisher(topic);
			topicPublisher.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
			Message message = topicSession.createMessage();

			// Every key in the MessageBean is copied into a message property of the same name, so
			// the values must be types JMS accepts as properties.
			Enumeration<?> keysEnum = value.keys();
			while (keysEnum.hasMoreElements()) {
				String key = (String) keysEnum.nextElement();
				message.setObjectProperty(key, value.getObjectProperty(key));
			}

			message.setJMSDeliveryMode(DeliveryMode.NON_PERSISTENT);

			topicPublisher.publish(message);
		} catch (Exception e) {
			// Failures after the connection is created go to ExceptionUtils.handleException
			// instead of propagating from this method.
			ExceptionUtils.handleException(e);
		} finally {
			if (topicSession != null) {
				try {
					topicSession.close();
					topicSession = null;
				} catch (Exception e) {
				}
			}
			if (topicConnection != null) {
				try {
					topicConnection.close();
					topicConnection = null;
				} catch (Exception e) {
				}
			}
			factory = null;
		}
	}

	/**
	 * Defaults the counted user to the session's logged-in user.
	 */
	public void sendReadEvent(SessionController sessionController, ContentInterface contentInterface, boolean ignoreAccessCounterService) throws Exception {
		sendReadEvent(sessionController, contentInterface, ignoreAccessCounterService, sessionController.getLoginUserId());
	}

	public void sendReadEvent(SessionController sessionController, ContentInterface contentInterface, boolean ignoreAccessCounterService, Long userId)
			throws Exception {
		// Read events are published non-transacted, so the access counter update does not wait on
		// the caller's transaction.
		if (sessionController.isInClusterMode()) {
			return;
		}

		MessageBean mb = new MessageBean();
		mb.setObjectProperty("eventType", "updateAccessCounterListener");
		mb.setObjectProperty("value", contentInterface.getId());
		mb.setObjectProperty("user", userId);
		mb.setObjectProperty("className", ((GlobalObjectClientBean) contentInterface).getClassName());
		mb.setObjectProperty("ignoreAccessCounterService", ignoreAccessCounterService);
		publishToTopic(sessionController, "updateAccessCounterListener", mb, false);
	}

	/**
	 * Defaults ignoreAccessCounterService to false, then the user to the login user.
	 */
	public void sendUnreadEvent(SessionController sessionController, ContentInterface contentInterface) throws Exception {
		sendUnreadEvent(sessionController, contentInterface, false);
	}

	public void sendUnreadEvent(SessionController sessionController, ContentInterface contentInterface, boolean ignoreAccessCounterService)
			throws Exception {
		sendUnreadEvent(sessionController, contentInterface, ignoreAccessCounterService, sessionController.getLoginUserId());
	}

	/**
	 * Unlike read events this is published transacted. It goes to the same
	 * "updateAccessCounterListener" topic, and the eventType "resetAccessCounterListener" tells
	 * the two apart.
	 */
	public void sendUnreadEvent(SessionController sessionController, ContentInterface contentInterface, boolean ignoreAccessCounterService, Long userId)
			throws Exception {
		if (sessionController.isInClusterMode()) {
			return;
		}

		MessageBean mb = new MessageBean();
		mb.setObjectProperty("eventType", "resetAccessCounterListener");
		mb.setObjectProperty("value", contentInterface.getId());
		mb.setObjectProperty("user", userId);
		mb.setObjectProperty("className", ((GlobalObjectClientBean) contentInterface).getClassName());
		mb.setObjectProperty("ignoreAccessCounterService", ignoreAccessCounterService);
		publishToTopic(sessionController, "updateAccessCounterListener", mb, true);
	}

	public void checkMessageObject(Message msg, SessionController sessionController) throws Exception {
	}

	private static final String RTH_CHANGES_KEY = MessageUtils.class.getName();

}
