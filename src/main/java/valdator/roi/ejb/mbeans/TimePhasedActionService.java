package valdator.roi.ejb.mbeans;

import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.commons.server.ServiceUtils;
import valdator.commons.statistic.Statistic;
import valdator.roi.ejb.common.JMSEventController;
import valdator.roi.ejb.common.JMSEventListenerBean;
import valdator.roi.ejb.common.JMSEventListenerInterface;
import valdator.roi.ejb.messaging.common.MessageConnectionHolder;
import valdator.roi.ejb.messaging.common.MessageUtils;
import valdator.roi.statistic.timephasedactions.TimePhasedActionStatistic;
import valdator.roi.statistic.timephasedactions.TimePhasedActionStatistics;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.jms.Message;
import javax.jms.MessageListener;

/**
 * Handles time phased actions.
 *
 * Listens to update and relation events and collects the received messages
 * in a queue, from which they are fetched via {@code queueing(null)}.
 */
public class TimePhasedActionService implements TimePhasedActionServiceMBean, MessageListener, JMSEventListenerInterface {

	/**
	 * All access goes through the queue's own monitor; messages mirrors the keys held in it so
	 * that duplicates are rejected.
	 */
	private static List<IntMsgBean> queue = new ArrayList<IntMsgBean>();
	private static JMSEventListenerBean jmsBean = null;
	private static JMSEventController eventController = null;
	private static Set<String> messages = null;
	private TimePhasedActionStatistic stat;

    private List<MessageConnectionHolder> messageConnectionHolders = new ArrayList<>();
	
	/**
	 * Startup method.
	 * 
	 * Connect to simple events...
	 */
	@Override
	public void start() {
		
		final ValdatorCoreStartDescLogger startLogger = new ValdatorCoreStartDescLogger();
		startLogger.writeDescToFile( "Starting timephasedaction service...\n\n", "" );
		
        TimePhasedActionStatistics.getInstance();
        stat = TimePhasedActionStatistic.getInstance();
		final JMSEventListenerInterface jmsEventListener = this; 
		
        //run once the auto update has finished
        ServiceUtils.whenAutoUpdateFinished(new Runnable(){
            public void run(){
            	// The service counts as running once listeners are registered; a failure here is
            	// only logged, and jmsBean may stay null, which makes later stop() or
            	// sendCheckEvent() calls fail.
            	stat.debug("TimePhasedActionService: Service is started");
                try {
                	messages = new HashSet<String>();
                    connectEvents();
                    stat.setServiceStatus(Statistic.ServiceStatus.RUNNING );
                    jmsBean = new JMSEventListenerBean();
                    // The hash code makes the listener id specific to this instance.
                    jmsBean.setId("TimePhasedActionService_" + jmsEventListener.hashCode());
                    jmsBean.setJmsEventListener(jmsEventListener);
                    eventController = JMSEventController.getInstance();
                    eventController.registerListener(jmsBean);
                } catch (Exception e) {
                    stat.error(e, "Error while starting service");
                }
            }
        });
	}

	/**
	 * Stopping service...
	 */
	@Override
	public void stop() {

		stat.setServiceStatus(Statistic.ServiceStatus.STOPPED);
		disconnectEvents();
        // If start() has not finished yet, jmsBean is still null here and this line throws.
        jmsBean.setRemoveEvent(true);
	}
	
	/**
	 * Connect to the own event messages
	 */
	private void connectEvents()
	{
	    try
        {
            MessageUtils messageUtils = new MessageUtils();
            messageConnectionHolders.add(messageUtils.registerSubScriber(this, "updateObjectListener"));
            messageConnectionHolders.add(messageUtils.registerSubScriber(this, "addRelationListener"));
        } catch (Exception e)
        {
            stat.error(e, "Error connecting events");
        }
	}
	
    /**
     * Disconnect to the own event messages
     */
    private void disconnectEvents()
    {
        MessageUtils mu = new MessageUtils();
        for(MessageConnectionHolder messageConnectionHolder : messageConnectionHolders)
        {
            try
            {
             mu.unregisterSubScriber(messageConnectionHolder);   
            }
            catch(Exception e)
            {
                stat.error(e, "Error unregistering subscriber");
            }
        }
        // The holders are cleared even when an unregister call fails, so reconnectEvent() never
        // registers the same holder twice.
        messageConnectionHolders.clear();
    }

	/**
	 * Connect to simple events again.
	 */
	@Override
	public void reconnectEvent() {

		disconnectEvents();
		connectEvents();
	}

	/**
	 * Send check event by defaultlistener.
	 */
	@Override
	public void sendCheckEvent() {
		
		eventController.sendMyEvent(jmsBean, "updateObjectListener");
	}
	
	/**
	 * Queueing of actions by events AND scheduled events.
	 * 
	 * @param msg message or {@code null} 
	 * @return next action valid or {@code wait}
	 */
	static public Object queueing(final Message msg) {
		
		synchronized (queue) {
			if ( null != msg ) {
				// The service's own check event, sent by sendCheckEvent(), is consumed here and
				// never queued.
				if ( eventController.checkMyEvent(jmsBean, msg) ) {
					return null;				
				}				
				// construct action object
				final IntMsgBean mb = new IntMsgBean(msg);
				// A message whose key is already waiting is dropped, so repeated events for the
				// same object are merged into one action.
				if ( !messages.contains(mb.getKey()) ) {
					try {
						mb.setQueueTime(System.currentTimeMillis());
						messages.add(mb.getKey());
					} catch (final Exception ignored) {}
					queue.add(mb);
				}
				return null;							
			} else {
				IntMsgBean nmb = null;
				// fetch directly or nothing
				if ( queue.size() > 0 ) {
					nmb = queue.get(0);
					final long time = nmb.getQueueTime();
					// entries younger than two seconds are not handed out yet
					if ( (System.currentTimeMillis() - time) <= 2000 ) {
						return "wait";
					}
					messages.remove(nmb.getKey());
					queue.remove(0);
				}
				// Returns null when the queue is empty, so callers tell "nothing" (null), "not
				// yet" ("wait") and an action apart.
				return nmb;
			}
		}
	}
	
	/**
	 * Adds a message back to the queue.
	 * @param msg Message
	 */
	static public void reAdd(IntMsgBean msg) {

		synchronized (queue) {
			// The key is not put back into messages, so a new event with the same key can still be
			// queued next to this one.
			queue.add(msg);
		}
	}

	/**
	 * Messages submitted by message handling.
	 * 
	 * @param msg
	 */
	@Override
	public void onMessage(final Message msg) {
		queueing(msg);						
	}

}
