/*
 * Caches property bundle beans by property name, one cache per session, and drops entries when a
 * JMS message names them. Construction subscribes to "deletePropertyObjectListener" through
 * MessageUtils and registers a listener bean with the JMSEventController. onMessage then removes
 * the property named in the message's "value" property. getInstance keeps the instance in a
 * session-named GenericCache, so repeat calls for the same session reuse it while it stays cached.
 */
package valdator.roi.ejb.common;

import valdator.commons.cache.GenericCache;
import valdator.roi.ejb.client.beans.PropertyBundleObjectClientBean;
import valdator.roi.ejb.messaging.common.MessageConnectionHolder;
import valdator.roi.ejb.messaging.common.MessageUtils;

import java.util.Hashtable;

import javax.jms.Message;
import javax.jms.MessageListener;

public class PropertyBundleCache implements MessageListener, JMSEventListenerInterface {

	private Hashtable propertyObjectCache = new Hashtable();
	
    private MessageConnectionHolder messageConnectionHolder = null;

    private JMSEventListenerBean jmsBean = null;
    private JMSEventController eventController = null;
    
    public static boolean killTest = false;

	/**
	 * Every failure here is printed and swallowed, so the object is returned even if subscription
	 * or listener registration did not succeed.
	 */
	public PropertyBundleCache() {
		try {
			connectEvents();
			this.jmsBean = new JMSEventListenerBean();
			// The hash code suffix makes the listener id depend on this instance.
			this.jmsBean.setId("PropertyBundleCache_" + this.hashCode());
			this.jmsBean.setJmsEventListener(this);
			this.eventController = JMSEventController.getInstance();
			this.eventController.registerListener(this.jmsBean);
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}
	
    /**
     * The first call for a session creates the cache and stores it under a fixed key; later calls
     * return that stored object.
     */
    public static PropertyBundleCache getInstance(SessionController sessionController) throws Exception {
        GenericCache gc = GenericCache.getInstance("PropertyCache_" + sessionController.getSessionId(), 1000, 10000, 600000);
        PropertyBundleCache cache = (PropertyBundleCache) gc.get("PropertyBundleCache");
        if (cache == null) {
            cache = new PropertyBundleCache();
            gc.put("PropertyBundleCache", cache);
        }
        return cache;
    }
	
    private void connectEvents() {
        try {
            MessageUtils messageUtils = new MessageUtils();
            this.messageConnectionHolder = messageUtils.registerSubScriber(this, "deletePropertyObjectListener");
	    } catch (Exception e) {
	        e.printStackTrace(System.err);
	    }
    }

    private void disconnectEvents() {
        try {
            MessageUtils mu = new MessageUtils();
            mu.unregisterSubScriber(this.messageConnectionHolder);
        } catch (Exception e) {
        }
    }

    // ------------------------------------------
    // JMS
    // ------------------------------------------

    public void reconnectEvent() {
        // Unsubscribe failures are ignored, so a new subscription is made even if the old one
        // could not be released.
        disconnectEvents();
        connectEvents();
    }
    
    public void sendCheckEvent() {
        this.eventController.sendMyEvent(this.jmsBean, "deletePropertyObjectListener");
    }
    
    public void finalize() {
        disconnectEvents();
    }
    
	public void onMessage(Message message) {
        // While killTest is set, each incoming message unsubscribes this cache and is otherwise
        // ignored.
        if (killTest) {
            System.err.println(" <<<<<<<<<<< Making a kill Test >>>>>>>>>>>");
            disconnectEvents();
            return;
        }

        // Only messages that checkMyEvent does not claim are treated as removal requests; a
        // missing or unknown property name changes nothing.
        if (!this.eventController.checkMyEvent(this.jmsBean, message)) {
            try {
                String propertyName = (String) message.getObjectProperty("value");
                if (propertyName != null && propertyObjectCache.containsKey(propertyName)) {
                    System.err.println("Got PropertyBundle remove event, removing: " + propertyName);
                    propertyObjectCache.remove(propertyName);
                }
            } catch (Exception e) {
                e.printStackTrace(System.err);
            }
        }
	}

	public PropertyBundleObjectClientBean getPropertyBundleFromCache(String propertyName) throws Exception {
		return (PropertyBundleObjectClientBean) this.propertyObjectCache.get(propertyName);
	}
	
	/**
	 * Hashtable rejects null, so a null name or bundle throws NullPointerException.
	 */
	public void putPropertyBundleToCache(String propertyName, PropertyBundleObjectClientBean propertyBundle) throws Exception {
        if (this.propertyObjectCache.containsKey(propertyName)) {
            this.propertyObjectCache.remove(propertyName);
        }
		this.propertyObjectCache.put(propertyName, propertyBundle);
	}

}
