package valdator.roi.ejb.mbeans;

import valdator.commons.cron.SystemTimer;
import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.commons.server.ServiceUtils;
import valdator.roi.ejb.agents.mail.SendMail;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.JMSEventController;
import valdator.roi.ejb.common.JMSEventListenerBean;
import valdator.roi.ejb.common.JMSEventListenerInterface;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.messaging.common.MessageConnectionHolder;
import valdator.roi.ejb.messaging.common.MessageUtils;

import java.util.Vector;

import javax.jms.Message;
import javax.jms.MessageListener;

/**
 * This service searches for open emails and sends them via mail<br>
 * Note: The mail service runs as system user
 */
public class MailService implements MailServiceMBean, MessageListener, JMSEventListenerInterface {

	/**
	 * Indicates if the service had loaded successfully
	 */
	private boolean isServiceStarted = false;

	
	/**
	 * Holds the singleton instance
	 */
	private static MailService instance = null;

	/**
	 * Singleton instance if the thread for sending is started
	 */
	private boolean isStarted = false;

	/**
	 * Holds the vector of made connections
	 */
	private Vector messageConnectionHolders = new Vector();

	/**
	 * Holds the SessionController
	 */
	private SessionController sessionController = null;
	
	/**
	 * Holds the queued send requests
	 */
	private Vector queue = new Vector();

	/**
	 * Only one thread may send mails
	 */
	public static Object syncMail = new Object();
	
	private JMSEventListenerBean jmsBean = null;

	private JMSEventController eventController = null;
	
	public static boolean killTest = false;

	private long mailCounter = 0;

	private SystemTimer timer;
	
	/**
	 * Called on service start
	 */
	public void start() {
		System.err.println("---------- Starting Mail Service -------------");
		
		// Set the singleton instance
		this.getInstance();

		// Writes start message to the log file
		ValdatorCoreStartDescLogger startLogger = new ValdatorCoreStartDescLogger();
		startLogger.writeDescToFile("Starting mail service...\n\n", "");
		JMSEventListenerInterface jmsEventListener = this;
		// Subscriptions are registered only after the auto update finishes, so no mail events
		// arrive before then.
		ServiceUtils.whenAutoUpdateFinished(new Runnable() {			
			@Override
			public void run() {
				System.err.println("MailService: Service is started");
				isServiceStarted = true;
				try {
					// Connect the JMS system for optimized timer handling on messages
					connectEvents();

					// Use the JMSEventListenerBean to be able to disconnect
					jmsBean = new JMSEventListenerBean();
					// The hash code keeps the listener id distinct per service object.
					jmsBean.setId("MailService_" + jmsEventListener.hashCode());
					jmsBean.setJmsEventListener(jmsEventListener);

					// Register the listener
					eventController = JMSEventController.getInstance();
					eventController.registerListener(jmsBean);
				} catch (Exception e) {
					// Ignore any exception
				}
			}
		});
	}

	/**
	 * Called on service stop
	 */
	public void stop() {
		System.err.println("---------- Stopping Mail Service -------------");
		
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		// Disconnet from sending events
		disconnectEvents();

		// Disconnet the event listeners
		jmsBean.setRemoveEvent(true);
	}

	/**
	 * Connects as system user, or reconnects the existing session if needed
	 */
	private void connect() throws Exception {
		if (sessionController == null) {
			System.err.println("Not connected, so reconnect...");
			try {
				
				RoiProperties rp = new RoiProperties();
	
				CredentialObject credential = new CredentialObject();
				credential.setUserName(rp.getRoiSystemUser());
				credential.setAuthInterface(new ServiceAuthInterface());
				credential.setModulInfo("MailService");

				sessionController = SessionController.connect(credential);
			} catch (Exception e) {
				sessionController = null;
				// Exception may be ignored
			}
		} else {
			sessionController.reconnectIfNeeded();
		}
	}

	/**
	 * Subscribes to the create and update object events
	 */
	private void connectEvents() {
		try {
			MessageUtils messageUtils = new MessageUtils();
			try {
				messageConnectionHolders.addElement(messageUtils.registerSubScriber(this, "createObjectListener"));
				messageConnectionHolders.addElement(messageUtils.registerSubScriber(this, "updateObjectListener"));
			} catch (Exception e) {
				e.printStackTrace(System.err);
			}
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}

	/**
	 * Disconnects from the events
	 */
	private void disconnectEvents() {
		int len = messageConnectionHolders.size();
		MessageUtils mu = new MessageUtils();
		for (int i = 0; i < len; i++) {
			try {
				MessageConnectionHolder messageConnectionHolder = (MessageConnectionHolder) messageConnectionHolders.elementAt(i);
				mu.unregisterSubScriber(messageConnectionHolder);
			} catch (Exception e) {
				// ignore exeption
			}
		}
		// Cleared so that reconnectEvent() does not unregister the same holders again.
		messageConnectionHolders.clear();
	}

	/**
	 * Reconnects the event subscriptions
	 */
	public void reconnectEvent() {
		disconnectEvents();
		connectEvents();
	}

	/**
	 * Sends a check event for this listener
	 */
	public void sendCheckEvent() {
		// The message comes back through onMessage, where checkMyEvent() consumes it.
		eventController.sendMyEvent(jmsBean, "createObjectListener");
	}

	/**
	 * Adds a message to the queue, or removes and returns the next one if msg is null
	 */
	private synchronized String queueing(String msg) {
		if (msg != null) {
			queue.addElement(msg);
			return null;
		}
		// remove one and send it
		String nextMessage = null;
		if (queue.size() > 0) {
			nextMessage = (String) queue.elementAt(0);
			queue.removeElementAt(0);
		}
		return nextMessage;
	}

	/**
	 * Returns true if sending is already running, otherwise marks it as running
	 */
	private synchronized boolean isStarted() {
		if (isStarted) {
			return true;
		}
		// ok grab the mail now
		isStarted = true;
		return false;
	}

	/**
	 * Event from jms logic, called by synchron JMS logic (that means we must
	 * return fast!)
	 */
	public void onMessage(Message message) {
		// killTest drops all subscriptions so that behaviour without events can be tested.
		if (killTest) {
			System.err.println(" <<<<<<<<<<< Making a kill Test >>>>>>>>>>>");
			disconnectEvents();
			return;
		}

		// Check events sent by this listener are consumed here and never trigger mail sending.
		if (eventController.checkMyEvent(jmsBean, message)) {
			return;
		}

		String className = null;
		try {
			className = (String) message.getObjectProperty("className");
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}

		// check if event to process
		if (className == null || !className.equalsIgnoreCase(MailObjectClientBean.CLASS_NAME)) {
			return;
		}

		// check if another thread is started, if yes => queueing method will add this job to the queue
		String newValue = "";
		queueing(newValue);
		// Only one thread drains the queue; other callers just add their entry and return.
		if (isStarted()) {
			return;
		}

		// Now the current thread sends the mail for a LONG time
		try {
			// Send at least the queue
			while (queueing(null) != null) {
				try {
					this.sendMail();
				} catch (Exception e) {
					// Catch all exceptions to go ahead
					e.printStackTrace(System.err);
				}
			}
		} finally {
			// Reset outside the synchronized methods, so an entry queued between the last empty
			// poll and this reset is handled only by the next message.
			isStarted = false;
		}
	}

	/**
	 * Send all mails which are not sent yet
	 */
	public void sendMail() {
		getInstance();
		instance.sendMailInternal();
	}

	/**
	 * This is called on each timer period, because each jms message from createObject
	 * calls sendMail, more than one likely
	 */
	private void sendMailDeferred() {
		/**
		 * Do nothing if the service is not started yet or no mail is pending
		 */
		if (!instance.isServiceStarted || mailCounter <= 0) {
			return;
		}

		// Reset before sending, so mails triggered during sending cause another run on the next
		// tick.
		mailCounter = 0;
		/**
		 * Send all unsent Mails using system user
		 */
		try {
			this.connect();
			
			System.err.println("Sending Mails....");
			SendMail sm = new SendMail(sessionController);
			// Sends every unsent mail object, so one run covers any number of triggering events.
			sm.sendAllMails(sm.getAllMailObjects());
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}

	/**
	 * Helper
	 */
	private void sendMailInternal() {
		// Must defer this or will cause a lot of contention
		mailCounter++;

		// Guards against two threads each creating a timer.
		synchronized (syncMail) {
			if (timer == null) {
			
				// Use this to ensure there's no spamming
				timer = SystemTimer.ofPeriod(1000)
						.name("MailService Timer")
						.call(new Runnable() {	
							@Override
							public void run() {
								sendMailDeferred();
							}
						});
			}
		}
	}

	/**
	 * Singleton access for timer task
	 */
	private MailService getInstance() {
		if (instance == null) {
			instance = this;
		}
		return instance;
	}
}
