/*
 * Runs one transaction on its own thread and executes web service requests inside it.
 * beginTransaction starts the thread, which begins a RoiTransactionHandler and then sleeps in
 * waitForEvent until performService stores a request and signals it, or until the transaction
 * timeout passes. The run loop dispatches each request by name through callService, stores the
 * result in outputResponseBean, sets hasProcessed and wakes the registered WebServiceCallerThread,
 * whose runner() blocks the calling thread of runService until then. Request and result travel
 * through shared fields, so one request is pending at a time. endTransaction, abortTransaction or
 * a timeout end the loop, and with it the thread.
 */
package valdator.roi.interfaces.webservices.server.common;

import valdator.commons.cron.Trace;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.interfaces.webservices.client.beans.administration.AddToAclRequestBean;
import valdator.roi.interfaces.webservices.client.beans.administration.AddToGroupRequestBean;
import valdator.roi.interfaces.webservices.client.beans.administration.DeleteUserRequestBean;
import valdator.roi.interfaces.webservices.client.beans.administration.GetAclEntriesRequestBean;
import valdator.roi.interfaces.webservices.client.beans.administration.GetAssociatedAclsOfDirectoryGroupRequestBean;
import valdator.roi.interfaces.webservices.client.beans.administration.GetAssociatedAclsOfDirectoryUserRequestBean;
import valdator.roi.interfaces.webservices.client.beans.administration.GetAssociatedGroupsOfDirectoryObjectRequestBean;
import valdator.roi.interfaces.webservices.client.beans.administration.GetGroupMembersRequestBean;
import valdator.roi.interfaces.webservices.client.beans.administration.ModifyUserRequestBean;
import valdator.roi.interfaces.webservices.client.beans.administration.RemoveFromAclRequestBean;
import valdator.roi.interfaces.webservices.client.beans.administration.RemoveFromGroupRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseItemsRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseResponseBean;
import valdator.roi.interfaces.webservices.client.beans.eventassistance.EventAssistanceDeleteItemsRequestBean;
import valdator.roi.interfaces.webservices.client.beans.eventassistance.EventAssistanceIsUserControlObjectRequestBean;
import valdator.roi.interfaces.webservices.client.beans.eventassistance.EventAssistanceUserControlObjectRequestBean;
import valdator.roi.interfaces.webservices.client.beans.filing.AddItemToFolderRequestBean;
import valdator.roi.interfaces.webservices.client.beans.filing.CopyObjectRequestBean;
import valdator.roi.interfaces.webservices.client.beans.filing.DownloadFileRequestBean;
import valdator.roi.interfaces.webservices.client.beans.filing.MoveObjectRequestBean;
import valdator.roi.interfaces.webservices.client.beans.filing.RemoveItemFromFolderRequestBean;
import valdator.roi.interfaces.webservices.client.beans.filing.UploadFileRequestBean;
import valdator.roi.interfaces.webservices.client.beans.items.GetItemsAttributesRequestBean;
import valdator.roi.interfaces.webservices.client.beans.items.GetItemsFromFolderRequestBean;
import valdator.roi.interfaces.webservices.client.beans.items.GetItemsFromRelationRequestBean;
import valdator.roi.interfaces.webservices.client.beans.items.GetObjectByAttributeRequestBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginRequestBean;
import valdator.roi.interfaces.webservices.client.beans.login.LogoutRequestBean;
import valdator.roi.interfaces.webservices.client.beans.parsexml.ParseXMLRequestBean;
import valdator.roi.interfaces.webservices.client.beans.search.SearchRequestBean;
import valdator.roi.interfaces.webservices.client.beans.system.BeginTransactionRequestBean;
import valdator.roi.interfaces.webservices.client.common.WebServiceErrorKeys;
import valdator.roi.interfaces.webservices.server.AdministrationService;
import valdator.roi.interfaces.webservices.server.EventAssistanceService;
import valdator.roi.interfaces.webservices.server.FilingService;
import valdator.roi.interfaces.webservices.server.GetItemsService;
import valdator.roi.interfaces.webservices.server.LoginService;
import valdator.roi.interfaces.webservices.server.ParseXMLService;
import valdator.roi.interfaces.webservices.server.SearchService;
import valdator.webcomponents.webservices.beans.WebServiceSessionBean;

public class WebServiceTransactionHandler extends Thread
{

  /**
   * Milliseconds passed to wait() in waitForEvent; 0 means wait with no limit.
   */
  private long                         transactionTimeout     = 0;

  /**
   * Set only on the handler thread: by a timeout in run() or by endTransaction and
   * abortTransaction in callService. Once set, the loop ends after the current request is
   * answered.
   */
  private boolean                      finishTransaction      = false;
  private RoiTransactionHandler        roiTransactionHandler  = null;

  /**
   * True while no request is pending. performService sets it to false and the run loop sets it
   * back to true when it takes the request, so its starting value of true means no service runs
   * before the first request.
   */
  private boolean                      hasTimedout            = true;
  /**
   * Volatile because the handler thread writes it and beginTransaction polls it from another
   * thread.
   */
  private volatile boolean             transactionIsRunning   = false;
  /**
   * Cleared by performService and set by the run loop after the service returns or throws; the
   * caller's runner() loops on it.
   */
  private boolean                      hasProcessed           = false;

  /**
   * These four fields carry one request from performService to the run loop and the result back; a
   * second performService before the first is taken overwrites them.
   */
  private BaseRequestBean              inputRequestBean       = null;
  private String                       serviceFunction        = null;
  private BaseResponseBean             outputResponseBean     = null;
  private WebServiceCallerThread       caller                 = null;

  /**
   * Incremented when run() starts and decremented after the loop ends, so it counts handler
   * threads still between those two points.
   */
  public static long                   threadCounter = 0;

  private String                       transactionId          = null;

  /**
   * Event flag guarded by this object's monitor, so a notifyMe() that comes before waitForEvent()
   * starts waiting is not lost.
   */
  private boolean                      eventWasSet            = false;

  /**
   * Does not start the thread. beginTransaction starts it; a caller with no handler builds one
   * with timeout 0 and uses only callService, with no transaction thread.
   */
  public WebServiceTransactionHandler(long transactionTimeout)
  {
    this.transactionTimeout = transactionTimeout;
  }

  /**
   * Returns once the handler's thread has begun its transaction (or failed to), so the id handed
   * out is valid for the next request.
   */
  public static WebServiceTransactionHandler beginTransaction(BeginTransactionRequestBean transBean, String transactionId) throws InterruptedException
  {
    // The request's timeout becomes the idle limit between two requests, not a limit on the
    // transaction's total length.
    WebServiceTransactionHandler wth = new WebServiceTransactionHandler(transBean.getTransactionTimeout());
    wth.setTransactionId(transactionId);
    wth.start();
    // The loop also stops if the thread has died, for example when begin() threw. The handler
    // returned then reports isTransactionValid() false, and performService rejects every request
    // with "Transaction is not running".
    while (!wth.isTransactionValid() && wth.isAlive())
    {
      // join(1) waits at most 1 ms for the thread to end, so it works here as a short sleep
      // between polls.
      wth.join(1);
    }
    return wth;
  }

  public static BaseResponseBean runService(String serviceFunction, BaseRequestBean requestBean, WebServiceTransactionHandler transHandler) throws Exception
  {
    // The started thread's run() does nothing; runner() below does the work on the current thread,
    // so runService blocks until the response is ready. Because runner() catches and prints every
    // exception, a failed call returns null and does not throw.
    WebServiceCallerThread ct = new WebServiceCallerThread(transHandler, requestBean, serviceFunction);
    ct.start();
    ct.runner();
    return ct.getResponseBean();
  }

  /**
   * True from the moment begin() succeeded until the run loop has ended.
   */
  public boolean isTransactionValid()
  {
    return this.transactionIsRunning;
  }

  @Override
  public void run()
  {
    // The outer try only makes sure the trace is closed on every path; the inner try handles
    // failures of the transaction itself.
    Trace.Auto trace = Trace.auto("WebService transaction handler");
    try
    {
      ++WebServiceTransactionHandler.threadCounter;
      try
      {
        trace.starting();
        // The transaction is begun on this thread, and every later request runs on this same
        // thread in the loop below.
        this.roiTransactionHandler = new RoiTransactionHandler();
        this.roiTransactionHandler.begin();

        // Only now do beginTransaction's polling and performService see the transaction as open.
        this.transactionIsRunning = true;

        while (finishTransaction == false)
        {
          trace.waiting("Waiting for event");
          boolean isTimedout = this.waitForEvent();

          // A timeout means no request came within transactionTimeout. The transaction is rolled
          // back and the thread ends; a performService that comes after the thread has finished
          // throws.
          if (isTimedout)
          {
            this.roiTransactionHandler.abort();
            finishTransaction = true;
            break;
          }

          if (this.hasTimedout == false)
          {
            // Reset once the pending request is taken; only performService() clears it, so a
            // wake-up without a pending request runs no service.
            this.hasTimedout = true;
            trace.working("Calling service");
            if(finishTransaction == false)
            {
              try
              {
                // An exception from the service is only printed; outputResponseBean then keeps the
                // null that performService set.
                this.outputResponseBean = this.callService(this.inputRequestBean, this.serviceFunction);
              }
              catch (Exception e)
              {
                e.printStackTrace(System.err);
              }
              // Set even when the service failed, so the waiting caller always gets past its loop
              // and reads either the result or null.
              this.hasProcessed = true;
              if (caller != null)
              {
                // Wakes the caller blocked in its waitForEvent(); the caller then re-checks
                // hasProcessed() and reads the result.
                this.caller.notifyMe();
              }
              // Cleared so the finally block below does not wake the same caller a second time.
              this.caller = null;
            }
          }
        }
        trace.ended();
      }
      catch (Exception e)
      {
        trace.failed();
        e.printStackTrace(System.err);
      }
      finally
      {
        // Reached with a caller still registered only when an exception left the loop while a
        // request was pending; the wake-up lets that caller re-check hasProcessed().
        if (this.caller != null)
        {
          try
          {
            this.caller.notifyMe();
          }
          catch (Exception e)
          {

          }
        }
      }
      // From here on performService rejects requests for this handler.
      this.transactionIsRunning = false;
      WebServiceTransactionHandler.threadCounter--;
      System.err.println("Transaction Thread has finished: " + WebServiceTransactionHandler.threadCounter + ", " + this.hashCode());
    }
     finally
    {
      if (trace != null)
      {
        trace.close();
      }
    }
  }

  public boolean hasProcessed()
  {
    return this.hasProcessed;
  }

  /**
   * Returns true on timeout. The deadline counts from entry and fires 100 ms early; with
   * transactionTimeout 5000, a wake-up without an event after 4950 ms counts as timed out. A
   * transactionTimeout of 0 makes wait() block with no limit, and a wake-up without an event then
   * counts as timed out because elapsed time always exceeds -100. An event set before the call (a
   * request that came while the previous one was processed) returns at once; the event is cleared
   * when taken.
   */
  public synchronized boolean waitForEvent() throws Exception
  {
    long time = System.currentTimeMillis();
    while (this.eventWasSet == false)
    {
      // wait() releases this object's monitor, so performService and notifyMe can enter while the
      // handler sleeps.
      this.wait(this.transactionTimeout);
      if (this.eventWasSet == false && (System.currentTimeMillis() - time) > (this.transactionTimeout - 100))
      {
        return true;
      }
    }
    this.eventWasSet = false;
    return false;
  }

  /**
   * Called from inside performService while it holds the monitor; Java monitors are reentrant, so
   * the nested synchronized call does not block.
   */
  public synchronized void notifyMe() throws Exception
  {
    this.eventWasSet = true;
    notify();
  }

  /**
   * Fields are reset before the running check, so a rejected request still leaves callerThread
   * registered and the output null; the exception goes back to the caller's runner(), which prints
   * it and returns a null response.
   */
  public synchronized void performService(String service, BaseRequestBean requestBean, WebServiceCallerThread callerThread) throws Exception
  {
    this.hasProcessed = false;
    this.caller = callerThread;
    this.outputResponseBean = null;
    if (this.transactionIsRunning == false)
    {
      throw new Exception("Transaction is not running");
    }
    this.serviceFunction = service;
    this.inputRequestBean = requestBean;
    // Storing the request before setting the event means the run loop, which can only wake after
    // this synchronized method returns, always sees the new service name and bean.
    this.hasTimedout = false;
    this.notifyMe();
  }

  public BaseResponseBean getOutputResponseBean()
  {
    return this.outputResponseBean;
  }

  public void setTransactionId(String transId)
  {
    this.transactionId = transId;
  }

  //*****************************************************************
  // Methods for calling the correct service 
  // *****************************************************************

  public BaseResponseBean callService(BaseRequestBean reqBean, String function) throws Exception
  {
    // Dispatch compares the exact, case-sensitive function name and builds a new service object
    // for each call from the request's session bean. The bean is cast to the type that function
    // expects, so a mismatched bean throws ClassCastException, which the run loop prints. reqBean
    // must not be null, even for endTransaction, because its session bean is read first.
    WebServiceSessionBean wsSessionBean = reqBean.getWsSessionBean();
    BaseResponseBean respBean=null;
    
    if(function.equals("endTransaction"))
    {
      // The RoiTransactionHandler is dropped after ending, so any later request in this
      // transaction that reaches end or abort fails with a NullPointerException. A failed end has
      // already rolled back and is answered with an error.
      try
      {
        this.roiTransactionHandler.end();
      }
      catch (Exception e)
      {
        e.printStackTrace(System.err);
        // On a successful end respBean stays null, so the caller gets a null response; only a
        // failed end returns this error bean.
        respBean = new BaseResponseBean();
        respBean.setErrorKey(WebServiceErrorKeys.UNKNOWN_ERROR);
        respBean.setLogError("an unknown error has occured: " + e.getLocalizedMessage());
      }
      this.roiTransactionHandler = null;
      // The run loop ends after this request is answered, which ends the thread.
      this.finishTransaction = true;
    }
    else if(function.equals("abortTransaction"))
    {
      // An exception from abort() is not caught here. It reaches the run loop's handler, and
      // roiTransactionHandler and finishTransaction stay unchanged, so the transaction stays open
      // until a later end, abort or timeout. A successful abort returns null.
      this.roiTransactionHandler.abort();
      this.roiTransactionHandler = null;
      this.finishTransaction = true;
    }
    else if(function.equals("login"))
    {
      // Login and logout each build their own LoginService from the session bean carried by the
      // request.
      LoginService loginService = new LoginService(wsSessionBean); 
      respBean = loginService.login((LoginRequestBean)reqBean);
    }
    else if(function.equals("logout"))
    {
      LoginService loginService = new LoginService(wsSessionBean); 
      respBean = loginService.logout((LogoutRequestBean)reqBean);
    }
    else if(function.equals("search"))
    {
      SearchService searchService = new SearchService(wsSessionBean);
      respBean = searchService.search((SearchRequestBean)reqBean);    
    }
    else if(function.equals("addToGroup"))
    {
      AdministrationService adminService = new AdministrationService(wsSessionBean);
      respBean = adminService.addToGroup((AddToGroupRequestBean)reqBean); 
    }
    else if(function.equals("removeFromGroup"))
    {
      AdministrationService adminService = new AdministrationService(wsSessionBean);
      respBean = adminService.removeFromGroup((RemoveFromGroupRequestBean)reqBean); 
    }
    else if(function.equals("getGroupMembers"))
    {
      AdministrationService adminService = new AdministrationService(wsSessionBean);
      respBean = adminService.getGroupMembers((GetGroupMembersRequestBean)reqBean); 
    } 
    else if(function.equals("addToAcl"))
    {
      AdministrationService adminService = new AdministrationService(wsSessionBean);
      respBean = adminService.addToAcl((AddToAclRequestBean)reqBean);       
    }
    else if(function.equals("removeFromAcl"))
    {
      AdministrationService adminService = new AdministrationService(wsSessionBean);
      respBean = adminService.removeFromAcl((RemoveFromAclRequestBean)reqBean);       
    }
    else if(function.equals("getAclEntries"))
    {
      AdministrationService adminService = new AdministrationService(wsSessionBean);
      respBean = adminService.getAclEntries((GetAclEntriesRequestBean)reqBean);       
    }
    else if(function.equals("modifyUser"))
    {
      AdministrationService adminService = new AdministrationService(wsSessionBean);
      respBean = adminService.modifyUser((ModifyUserRequestBean)reqBean);       
    }
    else if(function.equals("deleteUser"))
    {
      AdministrationService adminService = new AdministrationService(wsSessionBean);
      respBean = adminService.deleteUser((DeleteUserRequestBean)reqBean);       
    }
    else if(function.equals("getFreeDBSize"))
    {
      AdministrationService adminService = new AdministrationService(wsSessionBean);
      // getFreeDBSize takes the base request bean without a cast, so any request type is accepted.
      respBean = adminService.getFreeDBSize(reqBean);       
    }    
    else if (function.equals("getAssociatedAclsOfDirectoryGroup"))
    {
      AdministrationService adminService = new AdministrationService(wsSessionBean);
      respBean = adminService.getAssociatedAclsOfDirectoryGroup((GetAssociatedAclsOfDirectoryGroupRequestBean) reqBean);
    }  
    else if (function.equals("getAssociatedAclsOfDirectoryUser"))
    {
      AdministrationService adminService = new AdministrationService(wsSessionBean);
      respBean = adminService.getAssociatedAclsOfDirectoryUser((GetAssociatedAclsOfDirectoryUserRequestBean) reqBean);
    }
    else if (function.equals("getAssociatedGroupsOfDirectoryObject"))
    {
      AdministrationService adminService = new AdministrationService(wsSessionBean);
      respBean = adminService.getAssociatedGroupsOfDirectoryObject((GetAssociatedGroupsOfDirectoryObjectRequestBean) reqBean);
    }
    else if(function.equals("moveObject"))
    {
      FilingService filingService = new FilingService(wsSessionBean);
      respBean = filingService.moveObject((MoveObjectRequestBean) reqBean);
    }
    else if(function.equals("copyObject"))
    {
      FilingService filingService = new FilingService(wsSessionBean);
      respBean = filingService.copyObject((CopyObjectRequestBean) reqBean);
    }
    else if(function.equals("addItemToFolder"))
    {
      FilingService filingService = new FilingService(wsSessionBean);
      respBean = filingService.addItemToFolder((AddItemToFolderRequestBean) reqBean);
    }
    else if(function.equals("removeItemFromFolder"))
    {
      FilingService filingService = new FilingService(wsSessionBean);
      respBean = filingService.removeItemFromFolder((RemoveItemFromFolderRequestBean) reqBean);
    }
    else if(function.equals("uploadFile"))
    {
      FilingService filingService = new FilingService(wsSessionBean);
      respBean = filingService.uploadFile((UploadFileRequestBean) reqBean);
    }
    else if(function.equals("downloadFile"))
    {
      FilingService filingService = new FilingService(wsSessionBean);
      respBean = filingService.downloadFile((DownloadFileRequestBean) reqBean);
    }
    else if(function.equals("getItemsFromFolder"))
    {
      GetItemsService itemsService = new GetItemsService(wsSessionBean);
      respBean = itemsService.getItemsFromFolder((GetItemsFromFolderRequestBean) reqBean);
    }
    else if(function.equals("getItemsFromRelation"))
    {
      GetItemsService itemsService = new GetItemsService(wsSessionBean);
      respBean = itemsService.getItemsFromRelation((GetItemsFromRelationRequestBean) reqBean);
    }
    else if(function.equals("getItemsAttributes"))
    {
      GetItemsService itemsService = new GetItemsService(wsSessionBean);
      respBean = itemsService.getItemsAttributes((GetItemsAttributesRequestBean) reqBean);
    }
    else if(function.equals("getObjectByAttribute"))
    {
      GetItemsService itemsService = new GetItemsService(wsSessionBean);
      respBean = itemsService.getObjectByAttribute((GetObjectByAttributeRequestBean) reqBean);
    }
    else if(function.equals("parseXML"))
    {
      ParseXMLService parseService = new ParseXMLService(wsSessionBean);
      respBean = parseService.parse((ParseXMLRequestBean) reqBean);
    }
    else if(function.equals("eventAssistanceGetItems"))
    {
      EventAssistanceService eventAssistanceService = new EventAssistanceService(wsSessionBean);
      // Unlike the other event assistance calls, this one is passed the request as the general
      // BaseItemsRequestBean, not a function-specific bean.
      respBean = eventAssistanceService.eventAssistanceGetItems((BaseItemsRequestBean) reqBean);
    }
    else if(function.equals("eventAssistanceHasNewItems"))
    {
      EventAssistanceService eventAssistanceService = new EventAssistanceService(wsSessionBean);
      // eventAssistanceHasNewItems and eventAssistanceDeleteAllItems take the uncast base bean.
      respBean = eventAssistanceService.eventAssistanceHasNewItems(reqBean);
    }
    else if(function.equals("eventAssistanceDeleteItems"))
    {
      EventAssistanceService eventAssistanceService = new EventAssistanceService(wsSessionBean);
      respBean = eventAssistanceService.eventAssistanceDeleteItems((EventAssistanceDeleteItemsRequestBean) reqBean);
    }
    else if(function.equals("eventAssistanceDeleteAllItems"))
    {
      EventAssistanceService eventAssistanceService = new EventAssistanceService(wsSessionBean);
      respBean = eventAssistanceService.eventAssistanceDeleteAllItems(reqBean);
    }
    else if(function.equals("eventAssistanceCreateUserControlObjects"))
    {
      EventAssistanceService eventAssistanceService = new EventAssistanceService(wsSessionBean);
      respBean = eventAssistanceService.eventAssistanceCreateUserControlObjects((EventAssistanceUserControlObjectRequestBean) reqBean);
    }
    else if(function.equals("eventAssistanceGetUserControlObjects"))
    {
      EventAssistanceService eventAssistanceService = new EventAssistanceService(wsSessionBean);
      respBean = eventAssistanceService.eventAssistanceGetUserControlObjects((EventAssistanceUserControlObjectRequestBean) reqBean);
    }
    else if(function.equals("eventAssistanceRemoveUserControlObjects"))
    {
      EventAssistanceService eventAssistanceService = new EventAssistanceService(wsSessionBean);
      respBean = eventAssistanceService.eventAssistanceRemoveUserControlObjects((EventAssistanceUserControlObjectRequestBean) reqBean);
    }
    else if(function.equals("eventAssistanceIsUserControlObject"))
    {
      EventAssistanceService eventAssistanceService = new EventAssistanceService(wsSessionBean);
      respBean = eventAssistanceService.eventAssistanceIsUserControlObject((EventAssistanceIsUserControlObjectRequestBean) reqBean);
    }
    else
    {
      // An unknown name is only printed and null is returned, the same response a successful end
      // or abort gives, so a caller cannot tell the two apart by the response.
      System.err.println("Function: " + function + " is not defined!!");
    }
    
    return respBean;
  }
}
