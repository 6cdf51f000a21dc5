/*
 * Subscribes to three message topics, for object updates and relation additions and removals, and
 * turns each received message into an ObjectChangeInfo entry appended to
 * ObjectChangeInfo.changeInfos. start defers subscription and registration with the
 * JMSEventController until the server reports it has started. stop cancels the removal timer if
 * set, unsubscribes, and flags the registered listener bean for removal. onMessage queues every
 * message, and the caller that claims the busy flag drains the shared queue, so messages are
 * processed by one thread at a time.
 */
package valdator.roi.ejb.mbeans;

import valdator.commons.cron.SystemTimer;
import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.commons.server.ServiceUtils;
import valdator.commons.utils.ObjectChangeInfo;
import valdator.roi.ejb.common.JMSEventController;
import valdator.roi.ejb.common.JMSEventListenerBean;
import valdator.roi.ejb.common.JMSEventListenerInterface;
import valdator.roi.ejb.messaging.common.MessageConnectionHolder;
import valdator.roi.ejb.messaging.common.MessageUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.jms.Message;
import javax.jms.MessageListener;

public class ObjectChangeService implements ObjectChangeServiceMBean, MessageListener, JMSEventListenerInterface {
    /**
     * Holders returned by each subscription, kept so disconnectEvents can unregister them.
     */
    private List messageConnectionHolders = new ArrayList();
    /**
     * Despite its name, acts as a busy flag that is true while one caller is draining the queue.
     */
    private boolean isStarted = false;
    /**
     * FIFO of pending messages, touched only through the synchronized queueing method.
     */
    private List queue = new ArrayList();
    private SystemTimer objectChangeRemovalTimer = null;
    private JMSEventListenerBean jmsBean = null;
    private JMSEventController eventController = null;
    /**
     * Public static flag, reset to false on each connectEvents call.
     */
    public static boolean killTest = false;

    public ObjectChangeService() {
    }

    public void start() {
        System.out.println("---------- Starting ObjectChange Service -------------"); // TODO: Logging
        ValdatorCoreStartDescLogger startLogger = new ValdatorCoreStartDescLogger();
        startLogger.writeDescToFile("Starting object change service...\n\n", "");

        final JMSEventListenerInterface jmsEventListener = this;
        // Runs once the server has started; the listener id includes this instance's hash code,
        // and any exception in the task is swallowed.
        ServiceUtils.whenStarted(new Runnable() {
            public void run() {
                try {
                    connectEvents();
                    jmsBean = new JMSEventListenerBean();
                    jmsBean.setId("ObjectChangeService_" + jmsEventListener.hashCode());
                    jmsBean.setJmsEventListener(jmsEventListener);
                    eventController = JMSEventController.getInstance();
                    eventController.registerListener(jmsBean);
                } catch (Exception e) {
                }
            }
        });
    }

    public void stop() {
        System.out.println("---------- Stopping ObjectChange Service  -------------");
        if (objectChangeRemovalTimer != null) {
            objectChangeRemovalTimer.cancel();
        }

        disconnectEvents();
        // jmsBean is assigned only in the deferred start task, so stop assumes that task has
        // already run.
        jmsBean.setRemoveEvent(true);
    }

    private void connectEvents() {
        try {
            killTest = false;
            MessageUtils messageUtils = new MessageUtils();
            messageConnectionHolders.add(messageUtils.registerSubScriber(this, "updateObjectListener"));
            messageConnectionHolders.add(messageUtils.registerSubScriber(this, "addRelationListener"));
            messageConnectionHolders.add(messageUtils.registerSubScriber(this, "removeRelationListener"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void disconnectEvents() {
        MessageUtils mu = new MessageUtils();
        // Each unregister failure is ignored, so the remaining holders are still unregistered.
        for (Iterator iterator = messageConnectionHolders.iterator(); iterator.hasNext(); ) {
            MessageConnectionHolder messageConnectionHolder = (MessageConnectionHolder) iterator.next();
            try {
                mu.unregisterSubScriber(messageConnectionHolder);
            } catch (Exception ex) {
            }
        }
        // Clearing the list keeps a later reconnect from unregistering the same holders twice.
        messageConnectionHolders.clear();
    }

    public void reconnectEvent() {
        disconnectEvents();
        connectEvents();
    }

    public void sendCheckEvent() {
    }

    /**
     * Test-and-set under the instance lock returns false to only one caller at a time, which then
     * owns draining until onMessage's finally resets the flag.
     */
    private synchronized boolean isStarted() {
        if (isStarted)
            return true;
        isStarted = true;
        return false;
    }

    /**
     * A non-null msg is enqueued unless the event controller reports it as this listener's own
     * event, and null is returned; a null msg dequeues and returns the oldest message, or returns
     * null when the queue is empty.
     */
    private synchronized Message queueing(Message msg) {
        if (msg != null) {
            if (this.eventController.checkMyEvent(this.jmsBean, msg) == false)
                queue.add(msg);
            return null;
        } else {
            Message nextMessage = null;
            if (queue.size() > 0) {
                nextMessage = (Message) queue.get(0);
                queue.remove(0);
            }
            return nextMessage;
        }
    }

    public void onMessage(Message msg) {
        queueing(msg); // queueing only!
        // A caller that finds the flag already set returns at once, leaving its message for the
        // thread that is currently draining.
        if (this.isStarted() == false)
            try {
                while ((msg = (Message) queueing(null)) != null) // process the queued messages
                {
                    try {
                        Object object = msg.getObjectProperty("value");
                        long id = 0;
                        // A value that is not a Long leaves id at 0.
                        if (object instanceof Long) {
                            id = ((Long) object).longValue();
                        }
                        String className = (String) msg.getObjectProperty("className");
                        msg.getObjectProperty("eventType");
                        Object rightId = msg.getObjectProperty("valueRightObject");

                        ObjectChangeInfo changeInfo = new ObjectChangeInfo();
                        changeInfo.id = id;
                        changeInfo.className = className;
                        changeInfo.eventType = (String) msg.getObjectProperty("eventType");
                        // rightId is set only when present; otherwise it keeps ObjectChangeInfo's
                        // default.
                        if (rightId != null)
                            changeInfo.rightId = ((Long) rightId).longValue();
                        // The timestamp records processing time, not the time the message was
                        // sent.
                        changeInfo.timeStamp = System.currentTimeMillis();
                        ObjectChangeInfo.changeInfos.add(changeInfo);
                    } catch (Exception jmsE) {
                        jmsE.printStackTrace();
                    }
                }
            } finally {
                // The busy flag is released even if draining throws, so a later message can start
                // a new drain.
                isStarted = false;
            }
    }

}
