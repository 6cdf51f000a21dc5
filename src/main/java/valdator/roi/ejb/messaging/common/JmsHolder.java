/*
 * Registry of MessageConnectionHolder objects under generated string ids, with every method
 * synchronized on the class.
 */
package valdator.roi.ejb.messaging.common;

import java.util.Hashtable;

public class JmsHolder
{
  public static Hashtable connections = new Hashtable();
  public static long seqId = 100;
  

  public static synchronized String addConnection(MessageConnectionHolder holder) {
    // Incremented before use, so the first id is JmsId_101.
    seqId++;
    String jmsId = "JmsId_" + seqId;
    connections.put(jmsId, holder);
    return jmsId;
  }
  
  public static synchronized MessageConnectionHolder getConnection(String jmsId) {
    return (MessageConnectionHolder)connections.get(jmsId);
  }
  
  public static synchronized void removeConnection(String jmsId) {
    connections.remove(jmsId);
  }
}
