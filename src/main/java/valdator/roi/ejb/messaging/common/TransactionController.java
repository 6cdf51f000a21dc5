/*
 * Defers closing of JMS subscriber connections until no transaction commit is running. Callers
 * bracket commits with beginCommit and endCommit, which maintain the inCommits count.
 * unregisterSubScriber queues connection ids through addJmsId. Each handleJMSDisconnect call moves
 * the queued ids into removeVector, then closes and forgets them only while inCommits is zero.
 */
package valdator.roi.ejb.messaging.common;

import java.util.Vector;

public class TransactionController {

  /**
   * Number of commits in progress, guarded by syncA; beginCommit and endCommit must be balanced,
   * or removeVector is never drained.
   */
  public static long inCommits = 0;
  public static Object syncA = new Object();
  public static Object syncB = new Object();
  /**
   * jmsIDs receives new ids under syncB; removeVector holds ids taken over but not yet closed,
   * guarded by syncA.
   */
  public static Vector jmsIDs = new Vector();
  public static Vector removeVector = new Vector();
  
  public static void beginCommit() {
    synchronized (syncA) {
      inCommits++;
    }
  }

  public static void endCommit() {
    synchronized (syncA) {
      inCommits--;
    }
  }

  public static void addJmsId(String jmsId) {
    synchronized (syncB) {
      // try to call unregisterSubScriber on last possible moment to avoid JMS usage while commiting
      // a transaction
      System.err.println("a jmsId: " + jmsId);
      jmsIDs.addElement(jmsId);
    }
  }

  /**
   * Uses two phases: ids are moved in arrival order under syncB, so addJmsId is only briefly
   * blocked. If a commit is running, they stay in removeVector until a later call.
   */
  public static void handleJMSDisconnect() throws Exception {
    synchronized (syncB) {
      int len = jmsIDs.size();
      if (len > 0) {
        for (int i = 0; i < len; i++) {
          removeVector.addElement(jmsIDs.elementAt(0));
          jmsIDs.remove(0);
        }
      }
    }

    synchronized (syncA) {
      // syncA is held while connections close, so beginCommit waits until this pass finishes.
      if (inCommits == 0) {
        int len = removeVector.size();
        if (len > 0) {
          for (int i = 0; i < len; i++) {
            String jmsId = (String)removeVector.elementAt(0);
            System.err.println("DeRegisterJMSService: get JMSId");
            System.err.println("Unlocking all objects for JMSId: " + jmsId);
            
            System.err.println("Removing JMS Listener with JmsId:" + jmsId);
            MessageConnectionHolder msgConnectionHolder = JmsHolder.getConnection(jmsId);
           
            // An id that JmsHolder no longer knows is simply dropped from removeVector; close
            // errors are ignored, and the id is removed from JmsHolder either way.
            if (msgConnectionHolder != null) {
              try {
                MessageUtils messageUtils = new MessageUtils();
                messageUtils.finallyUnregisterSubScriber(msgConnectionHolder);
              } catch (Exception ignore) {
              }
              JmsHolder.removeConnection(jmsId);
            }
            removeVector.remove(0);
          }
        }
      }
    }
  }
 }
