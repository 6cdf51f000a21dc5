package valdator.roi.ejb.interfaces.remote;

import valdator.roi.ejb.messaging.common.MessageBean;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * This interface defines the "EventAgent" EJB facade, which publishes
 * events to a JMS topic.
 */
public interface EventAgentRemote extends EJBObject {

  /**
   * This method publishes the event within the current transaction.
   */
  public void sendEvent(String topicName, MessageBean value, boolean transacted)
      throws RemoteException, Exception;

  /**
   * This method publishes the event outside of any transaction.
   */
  public void sendEventNotTransacted(String topicName, MessageBean value, boolean transacted)
      throws RemoteException, Exception;

}
