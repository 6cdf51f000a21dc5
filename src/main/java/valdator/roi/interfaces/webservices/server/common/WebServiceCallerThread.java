package valdator.roi.interfaces.webservices.server.common;

import valdator.roi.interfaces.webservices.client.beans.common.BaseRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseResponseBean;

/**
 * Runs one service call for a client, either on its own without a transaction or through a running
 * WebServiceTransactionHandler whose thread executes the call and then wakes this object.
 */
public class WebServiceCallerThread extends Thread
{
  private WebServiceTransactionHandler transactionHandler = null;
  private BaseRequestBean              requestBean        = null;
  private BaseResponseBean             responseBean       = null;
  private String                       serviceFunction    = null;
  private boolean                      eventWasSet        = false;

  public WebServiceCallerThread(WebServiceTransactionHandler transactionHandler,
      BaseRequestBean requestBean, String serviceFunction)
  {
    this.transactionHandler = transactionHandler;
    this.requestBean = requestBean;
    this.serviceFunction = serviceFunction;
  }

  /**
   * Weckt den Thread auf, der in waitForEvent() schläft.
   */
  public synchronized void notifyMe() throws Exception
  {
    this.eventWasSet = true;
    notify();
  }

  /**
   * Legt den Thread mit der wait() Funktion schlafen, bis er von einem anderen
   * Thread mittels notifyMe() aufgeweckt wird.
   * 
   * @throws Exception
   */
  public synchronized void waitForEvent() throws Exception
  {
    // A notifyMe() that arrives between the hasProcessed() check in runner() and this call is kept
    // and returns at once; the event is cleared when taken.
    while (this.eventWasSet == false)
    {
      wait();
    }
    this.eventWasSet = false;
  }

  @Override
  public void run()
  {

  }

  /**
   * Runs on the calling thread, not in run(); exceptions are only printed, so the response stays
   * null when the call fails.
   */
  public void runner()
  {
    try
    {
      if (this.transactionHandler == null)
      {
        // Without a handler a fresh one with timeout 0 is used only for its callService(); its
        // thread is never started and no transaction is begun.
        WebServiceTransactionHandler transactionHandler = new WebServiceTransactionHandler(0);
        this.responseBean = transactionHandler.callService(this.requestBean, this.serviceFunction);
      }
      else
      {
        this.transactionHandler.performService(this.serviceFunction, this.requestBean, this);
        // Checks hasProcessed() before each wait so a result that is already finished is picked up
        // without blocking.
        while (!this.transactionHandler.hasProcessed())
        {
          this.waitForEvent();
        }
        this.responseBean = this.transactionHandler.getOutputResponseBean();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace(System.err);
    }
  }

  public BaseResponseBean getResponseBean()
  {
    return this.responseBean;
  }
}
