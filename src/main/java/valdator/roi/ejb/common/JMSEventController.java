/*
 * Keeps a table of JMS listener beans keyed by id and checks each one's link with a heartbeat:
 * each timer run of run() sends a check event to a listener that has been quiet too long, then
 * either records the answer or asks the listener to reconnect. A lastCheckTime of -1 marks a check
 * as pending, and lastAnswerTime records when it was sent. checkMyEvent flags a bean as answered
 * when an incoming check message carries its id.
 */
package valdator.roi.ejb.common;

import valdator.commons.cron.SystemTimer;
import valdator.roi.ejb.messaging.common.MessageBean;
import valdator.roi.ejb.messaging.common.MessageUtils;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.jms.Message;

public class JMSEventController implements Runnable {
    public static JMSEventController jmsEventController = null;
    public static final int CHECK_INTERVAL_TIME = 60000;
    public static final int RECEIVE_TIME = 60000;

    private Hashtable eventListeners = null;

    public JMSEventController() {
        eventListeners = new Hashtable();
    }

    /**
     * The first call creates the shared instance and hands it to a SystemTimer that calls run()
     * periodically, so getInstance must be called for any checking to start.
     */
    public static synchronized JMSEventController getInstance() {
        if (jmsEventController == null) {
            jmsEventController = new JMSEventController();
            SystemTimer.ofPeriod(15000).name("JMSEventControllerTimer").call(jmsEventController);
        }
        return jmsEventController;
    }

    public synchronized void registerListener(JMSEventListenerBean jmsEventListenerBean) throws Exception {
        System.err.println("Registering listener: " + jmsEventListenerBean.getId());
    }

    /**
     * Removes by id. It is called from run() while the table's lock is already held.
     */
    private synchronized void deRegisterListener(JMSEventListenerBean jmsEventListenerBean) {
        eventListeners.remove(jmsEventListenerBean.getId());
    }

    @Override
    public void run() {
        synchronized (eventListeners) {
            // The loop iterates over a copy, so entries removed by deRegisterListener during the
            // loop do not disturb the enumeration.
            Hashtable el = (Hashtable)eventListeners.clone();
            Enumeration keys =  el.keys();
        
            while (keys.hasMoreElements()) {
                JMSEventListenerBean eventBean = (JMSEventListenerBean)el.get(keys.nextElement());
                long actTime = System.currentTimeMillis();
                if (eventBean.getRemoveEvent()) {
                    System.err.println("Removeing Event bean: " + eventBean.getId());
                    deRegisterListener(eventBean);
                    continue;
                } else if (eventBean.getLastCheckTime() != -1 && actTime - eventBean.getLastCheckTime() > CHECK_INTERVAL_TIME) {
                    System.err.println("Checking Event bean: " + eventBean.getId()); 
                    // Example: with lastCheckTime 1000 at actTime 62000, 61000 exceeds 60000, so a
                    // check is sent and lastAnswerTime becomes 62000. If no answer arrives, a pass
                    // at 123000 sees 61000 exceeding RECEIVE_TIME, reconnects and restarts the
                    // interval.
                    eventBean.setLastCheckTime(-1);
                    eventBean.setEventReceived(false);
                    eventBean.setLastAnswerTime(actTime);
                    
                    eventBean.getJmsEventListener().sendCheckEvent();
                }
    
                // a check is pending: wait for the answer or reconnect after the timeout
                if (eventBean.getLastCheckTime() == -1) {
                    if (eventBean.getEventReceived()) {
                        System.err.println("Received Event: " + eventBean.getId());
                        eventBean.setLastCheckTime(actTime);
                    } else if (actTime - eventBean.getLastAnswerTime() > RECEIVE_TIME) {
                        System.err.println("Timedout: " + eventBean.getId());
                        eventBean.getJmsEventListener().reconnectEvent();
                        eventBean.setLastCheckTime(actTime);
                    }
                }
            }
        }
    }

    public boolean checkMyEvent(JMSEventListenerBean jmsBean, Message msg) {
        try {
            // Any exception, such as a missing property, falls through to return false.
            if (!msg.getObjectProperty("eventType").equals("checkEvent"))
                return false;
        
            // Returns true for every check event, even one carrying another bean's id; only a
            // matching id marks this bean answered.
            if (msg.getObjectProperty("value").equals(jmsBean.getId()))
                jmsBean.setEventReceived(true);
            return true;
        } catch (Exception e) {
        }

        return false;
    }

    public void sendMyEvent(JMSEventListenerBean jmsBean, String eventType) {
        try {
            MessageUtils messageUtils = new MessageUtils();
            MessageBean mb = buildMyEvent(jmsBean, eventType);
            messageUtils.publishToTopic(eventType, mb, false);
        } catch (Exception e) {
        }
    }

    public MessageBean buildMyEvent(JMSEventListenerBean jmsBean, String eventType) {
        try {
            MessageBean mb = new valdator.roi.ejb.messaging.common.MessageBean();
            mb.setObjectProperty("value", jmsBean.getId());
            // The eventType property is always "checkEvent", which checkMyEvent matches; the
            // eventType argument only picks the topic in sendMyEvent.
            mb.setObjectProperty("eventType", "checkEvent");
            return mb;
        } catch (Exception e) {
        }
        return null;
    }
}
