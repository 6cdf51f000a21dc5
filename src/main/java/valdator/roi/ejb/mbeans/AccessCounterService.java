/*
 * Collects access-counter events from a JMS subscription and applies them in batches through
 * AccessCounterUtils, under a session logged in as the configured system user. onMessage appends
 * each message to a queue. Whichever thread wins the isStarted flag drains that queue into
 * msgVector and counts the messages in amount. Once amount exceeds amountToCollect the batch is
 * processed at once; otherwise an idle timer is restarted, and the timer task reschedules itself
 * after each run. updateAccessCounter, guarded by isInUpdate and syncObj, snapshots msgVector and
 * handles each message in its own transaction.
 */
package valdator.roi.ejb.mbeans;

import valdator.commons.cron.SystemTimer;
import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.commons.server.ServiceUtils;
import valdator.roi.ejb.common.AccessCounterUtils;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.JMSEventController;
import valdator.roi.ejb.common.JMSEventListenerBean;
import valdator.roi.ejb.common.JMSEventListenerInterface;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.messaging.common.MessageConnectionHolder;
import valdator.roi.ejb.messaging.common.MessageUtils;

import java.util.Vector;

import javax.jms.Message;
import javax.jms.MessageListener;

public class AccessCounterService implements AccessCounterServiceMBean, MessageListener, JMSEventListenerInterface
{
  private Vector messageConnectionHolders = new Vector();
  private boolean isStarted = false;
  /**
   * Holds messages accepted by onMessage but not yet drained. It is used only inside the
   * synchronized queueing method, first in, first out.
   */
  private Vector queue = new Vector();
  private SystemTimer timer = null;
  /**
   * Counts messages drained since the last batch or timer run. With the default of 1000, the
   * 1001st drained message triggers an immediate update, because the test is strictly greater
   * than.
   */
  private int amount = 0;
  private int idleTimer = 2000;
  private int amountToCollect = 1000;
  private SessionController sessionController = null;
  /**
   * Holds the batch waiting for updateAccessCounter. Every access locks the vector itself, because
   * the draining thread and the timer task both reach it.
   */
  private Vector msgVector = new Vector();
  private JMSEventListenerBean jmsBean = null;
  private JMSEventController eventController = null;
  /**
   * A static test switch: while it is true, onMessage drops each message and drops all
   * subscriptions.
   */
  public static boolean killTest = false;
  /**
   * While an update runs, this flag stops both new update calls from onMessage and idle-timer
   * restarts.
   */
  public boolean isInUpdate = false;
  public Object syncObj = new Object();

  /**
   * The subscription and the JMSEventController registration are deferred into a Runnable handed
   * to ServiceUtils.whenStarted. Exceptions inside that Runnable are swallowed.
   */
  public void start()
  {
    System.err.println("---------- Starting AccessCounter Service -------------");

    ValdatorCoreStartDescLogger startLogger = new ValdatorCoreStartDescLogger();
    startLogger.writeDescToFile("Starting accesscounter service...\n\n", "");

    final JMSEventListenerInterface jmsEventListener = this;
    ServiceUtils.whenStarted(new Runnable()
    {
      public void run()
      {
        try
        {
          connectEvents();
          jmsBean = new JMSEventListenerBean();
          jmsBean.setId("AccessCounterService_" + jmsEventListener.hashCode());
          jmsBean.setJmsEventListener(jmsEventListener);
          eventController = JMSEventController.getInstance();
          eventController.registerListener(jmsBean);
        }
        catch (Exception e)
        {
        }
      }
    });
  }

  public void stop()
  {
    System.err.println("---------- Stopping AccessCounter Service  -------------");
    disconnectEvents();
    // After the JMS subscriptions are dropped, this marks the registered listener bean for
    // removal.
    jmsBean.setRemoveEvent(true);
  }

  private void connectEvents()
  {
    try
    {
      MessageUtils messageUtils = new MessageUtils();
      // The returned holder is kept so that disconnectEvents can release it. If the call fails,
      // the error is printed and no holder is stored.
      this.messageConnectionHolders.addElement(messageUtils.registerSubScriber(this, "updateAccessCounterListener"));
    }
    catch (Exception e)
    {
      e.printStackTrace(System.err);
    }
  }

  private void disconnectEvents()
  {
    int len = this.messageConnectionHolders.size();
    MessageUtils mu = new MessageUtils();
    for (int i = 0; i < len; i++)
    {
      // A failure to unregister one holder is ignored, so the remaining holders are still released
      // before the list is cleared.
      try
      {
        MessageConnectionHolder mch = (MessageConnectionHolder) this.messageConnectionHolders.elementAt(i);
        mu.unregisterSubScriber(mch);
      }
      catch (Exception e)
      {
      }
    }
    this.messageConnectionHolders.clear();
  }

  public void reconnectEvent()
  {
    disconnectEvents();
    connectEvents();
  }

  public void sendCheckEvent()
  {
    eventController.sendMyEvent(jmsBean, "updateAccessCounterListener");
  }

  /**
   * This is a test-and-set. The first caller sees false and becomes the draining thread; later
   * callers see true until onMessage clears the flag once the queue is empty.
   */
  private synchronized boolean isStarted()
  {
    if (this.isStarted) {
      return true;
    }
    this.isStarted = true;
    return false;
  }

  /**
   * A single synchronized entry point serves both enqueue and dequeue, so adding and removing
   * share one lock. A non-null msg is enqueued and null is returned. A null msg returns the head
   * of the queue, or null when the queue is empty.
   */
  private synchronized Message queueing(Message msg)
  {
    if (msg != null)
    {
      // Messages for which checkMyEvent(jmsBean, msg) returns true are not queued.
      if (!eventController.checkMyEvent(jmsBean, msg)) {
        this.queue.addElement(msg);
      }
      return null;
    }

    Message nextMessage = null;
    if (this.queue.size() > 0)
    {
      nextMessage = (Message) this.queue.elementAt(0);
      this.queue.removeElementAt(0);
      try
      {
        // Before the message is handed on, the session is connected and passed to
        // checkMessageObject. Failures here are swallowed, and the message is still returned.
        connect();
        MessageUtils mu = new MessageUtils();
        mu.checkMessageObject(nextMessage, sessionController);
      }
      catch (Exception e)
      {
      }
    }

    return nextMessage;
  }

  public void onMessage(Message msg)
  {
    if (SessionController.getImportMode()) {
      return;
    }
    if (killTest)
    {
      System.err.println(" <<<<<<<<<<< Making a kill Test >>>>>>>>>>>");
      this.disconnectEvents();
      return;
    }
    // Each message is queued first. A thread that loses the isStarted race therefore still has its
    // message drained by the thread holding the flag.
    queueing(msg);
    if (!isStarted())
    {
      while ((msg = queueing(null)) != null)
      {
        this.amount++;
        try
        {
          synchronized (msgVector)
          {
            msgVector.addElement(msg);
          }
          // When the batch threshold is passed, the pending timer is cancelled and the batch is
          // processed on this thread, unless an update is already running.
          if (this.amount > this.amountToCollect)
          {
            if (this.timer != null)
            {
              this.timer.cancel();
            }
            this.amount = 0;
            if (!isInUpdate) {
              updateAccessCounter();
            }
          }
          else
          {
            // Below the threshold, the idle timer is restarted for each drained message. The batch
            // then runs only after idleTimer passes with no further message drained.
            if (!isInUpdate)
            {
              if (this.timer != null)
              {
                this.timer.cancel();
              }
              this.timer = SystemTimer.ofDelay(this.idleTimer).name("AccessCounterTimer").call(new AccessCounterTimerTask());
            }
          }
        }
        catch (Exception e)
        {
          e.printStackTrace(System.err);
        }
      }
      this.isStarted = false;
    }
  }

  private void updateAccessCounter() throws Exception
  {
    if (this.isInUpdate) {
      return;
    }
    synchronized (syncObj)
    {
      this.isInUpdate = true;
      try
      {
        RoiTransactionHandler rth = null;
        connect();
        AccessCounterUtils acu = new AccessCounterUtils(sessionController);

        // The snapshot is taken and msgVector cleared under the vector lock. Messages drained
        // during processing therefore land in the emptied msgVector for a later run.
        Vector msgVectorClone = null;
        synchronized (msgVector)
        {
          msgVectorClone = (Vector)msgVector.clone();
          msgVector.removeAllElements();
        }

        int len = msgVectorClone.size();
        // The loop runs len times and always takes index 0, consuming the snapshot front to back.
        for (int i = 0; i < len; i++)
        {
          connect();
          // Each message gets its own transaction, so one failing message does not roll back the
          // others already processed. A failing message is logged and skipped, and the remaining
          // messages in the snapshot are still processed.
          rth = new RoiTransactionHandler();
          rth.begin();
          try
          {
            Message msg = (Message)msgVectorClone.elementAt(0);
            msgVectorClone.removeElementAt(0);

            // The property is unboxed directly. A message without it throws here and goes through
            // the catch and abort like any failing message.
            boolean ignore = (Boolean) msg.getObjectProperty("ignoreAccessCounterService");
            if (!ignore)
            {
              String eventType = (String) msg.getObjectProperty("eventType");
              Long userId = (Long) msg.getObjectProperty("user");
              Long id = (Long) msg.getObjectProperty("value");

              // Only these two event types change anything. Any other type just ends the
              // transaction with no change.
              if (eventType.equals("updateAccessCounterListener"))
              {
                ContentInterface contentObject = (ContentInterface) sessionController.getGlobalObjectById(id);
                acu.setAccessCounter(contentObject, userId);
              }
              else
              if (eventType.equals("resetAccessCounterListener")) {
                acu.resetUserAccessCounter(id, userId);
              }
            }
            rth.end();
            // Clearing rth after end() means the finally block aborts only when end() was not
            // reached.
            rth = null;
          }
          catch (Exception e)
          {
            e.printStackTrace(System.err);
          }
          // Making Cleanup
          finally
          {
            if (rth != null) {
              rth.abort();
            }
          }
        }
      }
      finally
      {
        synchronized (msgVector)
        {
          // If messages arrived while the batch ran, the idle timer is restarted so they are not
          // left waiting for the threshold.
          if (msgVector.size() > 0)
          {
            if (this.timer != null)
            {
              this.timer.cancel();
            }
            this.timer = SystemTimer.ofDelay(this.idleTimer).name("AccessCounterTimer").call(new AccessCounterTimerTask());
          }
        }
        isInUpdate = false;
      }
    }
  }

  private void connect() throws Exception
  {
    // If login fails, the error is printed and sessionController stays null, so the next call
    // tries to log in again.
    if (this.sessionController == null)
    {
      try
      {
        RoiProperties rp = new RoiProperties();
        CredentialObject credential = new CredentialObject();
        credential.setUserName(rp.getRoiSystemUser());
        credential.setAuthInterface(new ServiceAuthInterface());
        credential.setModulInfo("AccessCounterService");
        this.sessionController = SessionController.connect(credential);
      }
      catch (Exception e)
      {
        e.printStackTrace(System.err);
      }
    }
    else
    {
      this.sessionController.reconnectIfNeeded();
    }
  }

  /**
   * This task resets amount, runs an update, then always schedules a fresh instance of itself.
   * Once started, it keeps firing every idleTimer period. Update errors are swallowed, so the
   * rescheduling still happens.
   */
  private class AccessCounterTimerTask implements Runnable
  {
    public void run()
    {
      AccessCounterService.this.amount = 0;
      try
      {
        updateAccessCounter();
      }
      catch (Exception e)
      {
      }
      if (AccessCounterService.this.timer != null)
      {
        AccessCounterService.this.timer.cancel();
      }
      AccessCounterService.this.timer = SystemTimer.ofDelay(AccessCounterService.this.idleTimer).name("AccessCounterTimer").call(new AccessCounterTimerTask());
    }
  }
}
