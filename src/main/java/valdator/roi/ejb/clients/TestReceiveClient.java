/*
 * Subscribes an instance to "deleteObjectListener" through MessageUtils and counts the JMS
 * messages it receives. main builds the listener, registers it, then hands the returned holder
 * back to it, because onMessage needs that holder to unregister. The holder is also copied into
 * the static globalHolder, which all instances share.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.messaging.common.MessageConnectionHolder;
import valdator.roi.ejb.messaging.common.MessageUtils;

import javax.jms.Message;
import javax.jms.MessageListener;

public class TestReceiveClient implements MessageListener {
  private long counter = 0;
  private MessageConnectionHolder holder = null;
  private boolean isActive = true;
  public static MessageConnectionHolder globalHolder = null;
  
  public static void main(String[] args) {
    try {
      TestReceiveClient testReceiver = new TestReceiveClient();
      MessageUtils messageUtils = new MessageUtils();
      MessageConnectionHolder holder = messageUtils.registerSubScriber(testReceiver, "deleteObjectListener", false);
      testReceiver.setMessageConnectionHolder(holder);
      System.err.println("Started ReceiveClient");
    }
    catch(Exception e) {
      e.printStackTrace(System.err);
    }
  }
  
  public void setMessageConnectionHolder(MessageConnectionHolder holder) {
    this.holder = holder;
    globalHolder = holder;
  }

  public void onMessage(Message message) {
    try{
      Object o = message.getObjectProperty("value");
      if(!isActive) return;
      counter++;
      // Progress is printed only on every tenth message, e.g. at counts 10, 20 and 30.
      if(counter % 10 == 0) {
        System.err.println("Received message: " + counter);
      }
      // A message whose "value" property is the string "quit" makes the listener unregister its
      // own subscription through the stored holder.
      if(o != null && o instanceof String && ((String)o).equals("quit")) {
        System.err.println("exiting.....");
        
        // clear up all the system resources
        MessageUtils mu = new MessageUtils();
        mu.unregisterSubScriber(holder);
        System.err.println("Finished unregistering");
      }
    }
    catch(Exception e) {
      e.printStackTrace(System.err);
    }
  }

}
