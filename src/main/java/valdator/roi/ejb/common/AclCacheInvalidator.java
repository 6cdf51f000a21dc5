/*
 * Evicts cached ACL resolutions when an ACL object changes. The constructor subscribes this
 * listener to the "updateObjectListener" topic through MessageUtils and registers a
 * JMSEventListenerBean with the shared JMSEventController. onMessage reads the changed object's id
 * from the "value" property and loads the object through an admin SessionController. If that
 * object is an AccessControlListObjectClientBean, its entries are removed from
 * AclUserResolverCache. reconnectEvent and sendCheckEvent are the JMSEventListenerInterface
 * callbacks for re-subscribing and for posting a message tagged with this listener's bean.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.messaging.common.MessageConnectionHolder;
import valdator.roi.ejb.messaging.common.MessageUtils;

import javax.jms.Message;
import javax.jms.MessageListener;

public class AclCacheInvalidator implements MessageListener, JMSEventListenerInterface {
	
	private JMSEventListenerBean jmsBean = null;
	
	private JMSEventController eventController = null;
	
	/**
	 * When set, the next message only unsubscribes this listener and evicts nothing.
	 */
	public static boolean killTest = false;
	
	private MessageConnectionHolder messageConnectionHolder = null;
	
	
	
	public AclCacheInvalidator() {
		
		try {
			
			connectEvents();
			
			jmsBean = new JMSEventListenerBean();
			jmsBean.setId ("AclCacheInvalidator_" + hashCode());
			jmsBean.setJmsEventListener(this);
			
			eventController = JMSEventController.getInstance();
			eventController.registerListener(jmsBean);
			
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}
	
	private void connectEvents ()
	{
		try {
			MessageUtils messageUtils = new MessageUtils();
			// The holder is kept so that disconnectEvents can unsubscribe this same subscription
			// later.
			messageConnectionHolder = messageUtils.registerSubScriber(this, "updateObjectListener");
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}

	}
	
	private void disconnectEvents ()
	{
		
		{
			try
			{
				
				MessageUtils mu = new MessageUtils();
				mu.unregisterSubScriber(messageConnectionHolder);
				
			}
			catch (Exception e)
			{
				e.printStackTrace(System.err);
			}
		}
		
	}
	
	@Override
	public void reconnectEvent ()
	{

		// Drops the subscription held in messageConnectionHolder before connectEvents stores a new
		// one.
		disconnectEvents();
		connectEvents();

	}
	
	@Override
	public void sendCheckEvent()
	{
		eventController.sendMyEvent(jmsBean,"updateObjectListener");
		
	}	
	
	
	@Override
	public void onMessage(Message msg) {
		
		if (killTest)
		{
			System.err.println(" <<<<<<<<<<< Making a kill Test >>>>>>>>>>>");
			disconnectEvents ();
		}
		else
		{
			// ignore events sent by this listener itself
			if (!eventController.checkMyEvent(jmsBean, msg))
			{
				try
				{
					// A value that is not a Long fails this cast, and the outer catch only logs
					// it.
					Long id = (Long) msg.getObjectProperty("value");
					SessionController sc = SessionControllerAdmin.getSessionControllerAdmin("AclCacheInvalidator");
					GlobalObjectClientBean obj = null;
					try {
						obj = sc.getGlobalObjectById(id);
					}
					catch (Exception e)
					{
						// ignore!!
					}
					// A failed lookup leaves obj null, so nothing is evicted; only ACL objects
					// cause an eviction.
					if (obj != null && obj instanceof AccessControlListObjectClientBean)
					{
						AclUserResolverCache aclCache = AclUserResolverCache.getInstance();
						aclCache.removeAcl((AccessControlListObjectClientBean) obj);
					}

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
	}
}
