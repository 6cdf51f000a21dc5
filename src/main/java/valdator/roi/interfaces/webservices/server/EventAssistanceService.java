/*
 * Offers event-assistance operations as web-service calls for the logged-in session: paging
 * through the event list, checking for new entries, marking entries read, and managing per-user
 * control entries for objects. Each public method reads the SessionController from the shared
 * session bean, does its work, and reports failure by setting an error key and log text on the
 * returned response instead of throwing. Control entries are application user profiles under the
 * application "EventAssistance" whose keyword is the object id, and creating or removing one
 * publishes a settings-changed message. A second profile under the application "webservice" stores
 * the time of the last successful read; the list and new-item calls write it, and the new-item
 * check compares against it.
 */
package valdator.roi.interfaces.webservices.server;

import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.EventAssistanceBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.messaging.common.MessageBean;
import valdator.roi.ejb.messaging.common.MessageUtils;
import valdator.roi.exception.RoiException;
import valdator.roi.interfaces.webservices.client.beans.common.BaseItemsRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseResponseBean;
import valdator.roi.interfaces.webservices.client.beans.common.ItemBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.roi.interfaces.webservices.client.beans.eventassistance.EventAssistanceDeleteItemsRequestBean;
import valdator.roi.interfaces.webservices.client.beans.eventassistance.EventAssistanceGetItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.eventassistance.EventAssistanceHasNewItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.eventassistance.EventAssistanceIsUserControlObjectRequestBean;
import valdator.roi.interfaces.webservices.client.beans.eventassistance.EventAssistanceIsUserControlObjectResponseBean;
import valdator.roi.interfaces.webservices.client.beans.eventassistance.EventAssistanceUserControlObjectRequestBean;
import valdator.roi.interfaces.webservices.client.common.WebServiceErrorKeys;
import valdator.roi.sessionfacade.beans.AppUserProfileObjectSessionFacade;
import valdator.webcomponents.webservices.beans.WebServiceSessionBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

public class EventAssistanceService extends BaseItemService {
  
  public EventAssistanceService(WebServiceSessionBean wsSessionBean) {
    super(wsSessionBean);
  }

  /**
   * Returns the entries from startItem up to startItem + itemsPerRequest. Example: startItem 10
   * and itemsPerRequest 5 give endIndex 15. If the list holds 12 entries, anz becomes 5 - (15 -
   * 12) = 2, so positions 10 and 11 are returned. With 10 or fewer entries the check len >= 11
   * fails and no items are set.
   */
  public EventAssistanceGetItemsResponseBean eventAssistanceGetItems(BaseItemsRequestBean requestBean) {
    EventAssistanceGetItemsResponseBean responseBean = new EventAssistanceGetItemsResponseBean();
    try {
      SessionController sessionController = (SessionController)wsSessionBean.getAttribute("SessionController");
      int startIndex = requestBean.getStartItem();
      int endIndex = requestBean.getStartItem() + requestBean.getItemsPerRequest();
      // no item count requested: take practically all
      if (endIndex == startIndex) endIndex = startIndex + 100000000;
      // The backend list starts at the first entry, so endIndex entries are fetched and the
      // requested page is cut out locally.
      int amount = endIndex;
      ArrayList all = sessionController.getEventAssistanceList(amount);
      if (all != null) {
        int len = all.size();
        if (len >= startIndex+1) {
          int anz = endIndex - startIndex;
          // Trims the page so it stops at the end of the list instead of reading past it.
          if ((anz + startIndex) > len) {
            anz = anz - ((anz + startIndex) - len);
          }
          Vector v = new Vector();
          for (int i = 0; i < anz; i++) {
            int pos = i + startIndex;
            EventAssistanceBean eaBean = (EventAssistanceBean)all.get(pos);
            valdator.roi.interfaces.webservices.client.beans.eventassistance.EventAssistanceBean myEABean = new valdator.roi.interfaces.webservices.client.beans.eventassistance.EventAssistanceBean();
            myEABean.setId(eaBean.getId());
            myEABean.setType(eaBean.getType());
            myEABean.setClassName(eaBean.getClassName());
            // An entry whose object can't be loaded or filled is skipped without an error, so
            // resultCount can be lower than the page size.
            try {
              GlobalObjectClientBean clientBean = sessionController.getGlobalObjectById(eaBean.getId());
              // The attributes come from the object returned by getMainObject, not from the object
              // the entry refers to.
              clientBean = clientBean.getMainObject();
              ItemBean itemBean = fillItemBean(clientBean, requestBean.getRequestAttributes(), null);
              myEABean.setItemBean(itemBean);
              v.addElement(myEABean);
            }
            catch (Exception e) {}
          }
          // The last-access time is stored only when at least one item is returned; an empty page
          // leaves it unchanged.
          if (v.size() > 0) {
            updateUserTimeStamp(sessionController);
            int lenV = v.size();
            valdator.roi.interfaces.webservices.client.beans.eventassistance.EventAssistanceBean[] eventAssistanceBeans =
              new valdator.roi.interfaces.webservices.client.beans.eventassistance.EventAssistanceBean[lenV];
            for (int i = 0; i < lenV; i++) {
              eventAssistanceBeans[i] = (valdator.roi.interfaces.webservices.client.beans.eventassistance.EventAssistanceBean)v.elementAt(i);
            }
            responseBean.setEventAssistanceBeans(eventAssistanceBeans);
            responseBean.setResultCount(lenV);
          }
        }
      }
    }
    catch (RoiException re) {
      // A RoiException is reported as NGFS_ERROR with its own key and message. Any other exception
      // is printed to stderr and reported as UNKNOWN_ERROR. Every public method below maps errors
      // the same way.
      responseBean.setErrorKey(WebServiceErrorKeys.NGFS_ERROR);
      responseBean.setLogError("an ngfs error has occured: " + re.getErrorKey() + ", " + re.getErrorMessage());
    }
    catch (Exception e) {
      e.printStackTrace(System.err);
      responseBean.setErrorKey(WebServiceErrorKeys.UNKNOWN_ERROR);
      responseBean.setLogError("an unknown error has occured: " + e.getLocalizedMessage());
    }
    return responseBean;
  }
  
  /**
   * Only the newest entry is fetched, and its object's last-modify time in milliseconds is
   * compared with the stored last-access time. With no stored profile the time counts as 0, so any
   * entry counts as new. Reporting new items also stores the current time, so a second call with
   * no changes in between answers false.
   */
  public EventAssistanceHasNewItemsResponseBean eventAssistanceHasNewItems(BaseRequestBean requestBean) {
    EventAssistanceHasNewItemsResponseBean responseBean = new EventAssistanceHasNewItemsResponseBean();
    try {
      SessionController sessionController = (SessionController)wsSessionBean.getAttribute("SessionController");
      ArrayList all = sessionController.getEventAssistanceList(1);
      if ((all != null) && (all.size() > 0)) {
        EventAssistanceBean eaBean = (EventAssistanceBean)all.get(0);
        // A failure here leaves hasNewItems at its default and sets no error key on the response.
        try {
          GlobalObjectClientBean clientBean = sessionController.getGlobalObjectById(eaBean.getId());
          AppUserProfileObjectClientBean aupocb = sessionController.getLoginUser().getApplicationUserProfile("webservice", "valdator.roiwebui.EventAssistanceLastAccessTime");
          long lastAccessTime = 0;
          if (aupocb != null) {
            // The stored value is the decimal millisecond count that updateUserTimeStamp writes.
            lastAccessTime = new Long(aupocb.getAppValue()).longValue();
          }
          if (lastAccessTime < clientBean.getLastModifyDate().getTime()) {
            responseBean.setHasNewItems(true);
            updateUserTimeStamp(sessionController);
          }
        }
        catch (Exception e) {}
      }
    }
    catch (RoiException re) {
      responseBean.setErrorKey(WebServiceErrorKeys.NGFS_ERROR);
      responseBean.setLogError("an ngfs error has occured: " + re.getErrorKey() + ", " + re.getErrorMessage());
    }
    catch (Exception e) {
      e.printStackTrace(System.err);
      responseBean.setErrorKey(WebServiceErrorKeys.UNKNOWN_ERROR);
      responseBean.setLogError("an unknown error has occured: " + e.getLocalizedMessage());
    }
    return responseBean;
  }
  
  /**
   * Marks the entry of each listed object as read, in request order. If one step throws, the loop
   * stops and the objects before it stay marked.
   */
  public BaseResponseBean eventAssistanceDeleteItems(EventAssistanceDeleteItemsRequestBean requestBean) {
    BaseResponseBean responseBean = new BaseResponseBean();
    try {
      SessionController sessionController = (SessionController)wsSessionBean.getAttribute("SessionController");
      ObjectLookupBean[] objects = requestBean.getObjects();
      if (objects != null) {
        int len = objects.length;
        for (int i = 0; i < len; i++) {
          GlobalObjectClientBean globalObject = lookupObject(sessionController, objects[i]);
          // When lookupObject finds nothing, the call on its null result throws, which ends the
          // loop with UNKNOWN_ERROR.
          sessionController.setEventAssistanceEntryRead(globalObject.getId());
        }
      }
    }
    catch (RoiException re) {
      responseBean.setErrorKey(WebServiceErrorKeys.NGFS_ERROR);
      responseBean.setLogError("an ngfs error has occured: " + re.getErrorKey() + ", " + re.getErrorMessage());
    }
    catch (Exception e) {
      e.printStackTrace(System.err);
      responseBean.setErrorKey(WebServiceErrorKeys.UNKNOWN_ERROR);
      responseBean.setLogError("an unknown error has occured: " + e.getLocalizedMessage());
    }
    return responseBean;
  }

  public BaseResponseBean eventAssistanceDeleteAllItems(BaseRequestBean requestBean) {
    BaseResponseBean responseBean = new BaseResponseBean();
    try {
      SessionController sessionController = (SessionController)wsSessionBean.getAttribute("SessionController");
      // Marks every entry read in one backend call without looking up any object.
      sessionController.setEventAssistanceAllRead();
    }
    catch (RoiException re) {
      responseBean.setErrorKey(WebServiceErrorKeys.NGFS_ERROR);
      responseBean.setLogError("an ngfs error has occured: " + re.getErrorKey() + ", " + re.getErrorMessage());
    }
    catch (Exception e) {
      e.printStackTrace(System.err);
      responseBean.setErrorKey(WebServiceErrorKeys.UNKNOWN_ERROR);
      responseBean.setLogError("an unknown error has occured: " + e.getLocalizedMessage());
    }
    return responseBean;
  }
  
  /**
   * Creates a control entry for each listed object unless one already exists, so repeating a
   * request adds no duplicates. Without a user in the request, the helpers act for the logged-in
   * user. A user reference must resolve to a directory user, or the cast throws.
   */
  public BaseResponseBean eventAssistanceCreateUserControlObjects(EventAssistanceUserControlObjectRequestBean requestBean) {
    BaseResponseBean responseBean = new BaseResponseBean();
    try {
      SessionController sessionController = (SessionController)wsSessionBean.getAttribute("SessionController");
      ObjectLookupBean userObject = requestBean.getUser();
      DirectoryUserObjectClientBean user = null;
      if (userObject != null) {
        user = (DirectoryUserObjectClientBean)lookupObject(sessionController, userObject);
      }
      ObjectLookupBean[] objects = requestBean.getObjects();
      if (objects != null) {
        int len = objects.length;
        for (int i = 0; i < len; i++) {
          GlobalObjectClientBean globalObject = lookupObject(sessionController, objects[i]);
          // Creating the entry also publishes a settings-changed message, so one message goes out
          // per new entry.
          if (getObjectUserControl(sessionController, globalObject, user) == null) {
            createEventAssistanceUserControl(sessionController, globalObject, user);
          }
        }
      }
    }
    catch (RoiException re) {
      responseBean.setErrorKey(WebServiceErrorKeys.NGFS_ERROR);
      responseBean.setLogError("an ngfs error has occured: " + re.getErrorKey() + ", " + re.getErrorMessage());
    }
    catch (Exception e) {
      e.printStackTrace(System.err);
      responseBean.setErrorKey(WebServiceErrorKeys.UNKNOWN_ERROR);
      responseBean.setLogError("an unknown error has occured: " + e.getLocalizedMessage());
    }
    return responseBean;
  }

  /**
   * Lists the objects the user controls. The keyword of each "EventAssistance" profile is parsed
   * as an object id and filled with the requested attributes. The null user is resolved here, not
   * in a helper, because its profiles are read directly.
   */
  public BaseItemsResponseBean eventAssistanceGetUserControlObjects(EventAssistanceUserControlObjectRequestBean requestBean) {
    BaseItemsResponseBean responseBean = new BaseItemsResponseBean();
    try {
      SessionController sessionController = (SessionController)wsSessionBean.getAttribute("SessionController");
      ObjectLookupBean userObject = requestBean.getUser();
      DirectoryUserObjectClientBean user = null;
      if (userObject != null) {
        user = (DirectoryUserObjectClientBean)lookupObject(sessionController, userObject);
      }
      else {
        user = sessionController.getLoginUser();
      }
      AppUserProfileObjectClientBean[] allApp = user.getApplicationUserProfiles("EventAssistance");
      Vector v = new Vector();
      if (allApp != null) {
        int len = allApp.length;
        for (int i = 0; i < len; i++) {
          // A keyword that is not a number throws NumberFormatException, which fails the whole
          // call with UNKNOWN_ERROR.
          GlobalObjectClientBean globalObject = sessionController.getGlobalObjectById(new Long(allApp[i].getAppKeyWord()));
          ItemBean itemBean = fillItemBean(globalObject, requestBean.getRequestAttributes(), null);
          v.addElement(itemBean);
        }
        // With no profiles, items and resultCount are left unset.
        if (v.size() > 0) {
          int lenV = v.size();
          ItemBean[] allItems = new ItemBean[lenV];
          for (int i = 0; i < lenV; i++) {
            allItems[i] = (ItemBean)v.elementAt(i);
          }
          responseBean.setItems(allItems);
          responseBean.setResultCount(lenV);
        }
      }
    }
    catch (RoiException re) {
      responseBean.setErrorKey(WebServiceErrorKeys.NGFS_ERROR);
      responseBean.setLogError("an ngfs error has occured: " + re.getErrorKey() + ", " + re.getErrorMessage());
    }
    catch (Exception e) {
      e.printStackTrace(System.err);
      responseBean.setErrorKey(WebServiceErrorKeys.UNKNOWN_ERROR);
      responseBean.setLogError("an unknown error has occured: " + e.getLocalizedMessage());
    }
    return responseBean;
  }

  /**
   * Deletes the control entry of each listed object and publishes a settings change after each
   * deletion. Objects with no entry are skipped without an error.
   */
  public BaseResponseBean eventAssistanceRemoveUserControlObjects(EventAssistanceUserControlObjectRequestBean requestBean) {
    BaseResponseBean responseBean = new BaseResponseBean();
    try {
      SessionController sessionController = (SessionController)wsSessionBean.getAttribute("SessionController");
      ObjectLookupBean userObject = requestBean.getUser();
      DirectoryUserObjectClientBean user = null;
      if (userObject != null) {
        user = (DirectoryUserObjectClientBean)lookupObject(sessionController, userObject);
      }
      ObjectLookupBean[] objects = requestBean.getObjects();
      if (objects != null) {
        int len = objects.length;
        for (int i = 0; i < len; i++) {
          GlobalObjectClientBean globalObject = lookupObject(sessionController, objects[i]);
          AppUserProfileObjectClientBean appObject = getObjectUserControl(sessionController, globalObject, user);
          if (appObject != null) {
            appObject.delete();
            sendSettingsChanged(sessionController, user);
          }
        }
      }
    }
    catch (RoiException re) {
      responseBean.setErrorKey(WebServiceErrorKeys.NGFS_ERROR);
      responseBean.setLogError("an ngfs error has occured: " + re.getErrorKey() + ", " + re.getErrorMessage());
    }
    catch (Exception e) {
      e.printStackTrace(System.err);
      responseBean.setErrorKey(WebServiceErrorKeys.UNKNOWN_ERROR);
      responseBean.setLogError("an unknown error has occured: " + e.getLocalizedMessage());
    }
    return responseBean;
  }      

  /**
   * Answers whether a control entry exists for one object and user; a missing user means the
   * logged-in user.
   */
  public EventAssistanceIsUserControlObjectResponseBean eventAssistanceIsUserControlObject(EventAssistanceIsUserControlObjectRequestBean requestBean) {
    EventAssistanceIsUserControlObjectResponseBean responseBean = new EventAssistanceIsUserControlObjectResponseBean();
    try {
      SessionController sessionController = (SessionController)wsSessionBean.getAttribute("SessionController");
      ObjectLookupBean userObject = requestBean.getUser();
      DirectoryUserObjectClientBean user = null;
      if (userObject != null) {
        user = (DirectoryUserObjectClientBean)lookupObject(sessionController, userObject);
      }
      ObjectLookupBean object = requestBean.getObject();
      GlobalObjectClientBean globalObject = lookupObject(sessionController, object);
      AppUserProfileObjectClientBean appObject = getObjectUserControl(sessionController, globalObject, user);
      if (appObject != null) {
        responseBean.setIsUserControl(true);
      }
      else {
        responseBean.setIsUserControl(false);
      }
    }
    catch (RoiException re) {
      responseBean.setErrorKey(WebServiceErrorKeys.NGFS_ERROR);
      responseBean.setLogError("an ngfs error has occured: " + re.getErrorKey() + ", " + re.getErrorMessage());
    }
    catch (Exception e) {
      e.printStackTrace(System.err);
      responseBean.setErrorKey(WebServiceErrorKeys.UNKNOWN_ERROR);
      responseBean.setLogError("an unknown error has occured: " + e.getLocalizedMessage());
    }
    return responseBean;
  }      

  /**
   * Looks up the profile whose keyword is the object id as a decimal string, the same form
   * createEventAssistanceUserControl writes, so the two keys match. Returns null if the user has
   * no such entry.
   */
  private AppUserProfileObjectClientBean getObjectUserControl(SessionController sessionController, GlobalObjectClientBean clientBean, DirectoryUserObjectClientBean user) throws Exception {
    user = (user == null) ? sessionController.getLoginUser() : user;
    AppUserProfileObjectClientBean app = user.getApplicationUserProfile("EventAssistance", "" + clientBean.getId());
    return app;
  }
  
  /**
   * Writes the current time to the last-access profile: it updates the existing profile or creates
   * one, inside a transaction. Application and keyword are set in both cases, so a newly created
   * profile gets them too.
   */
  private void updateUserTimeStamp(SessionController sessionController) throws Exception {
    AppUserProfileObjectSessionFacade auposf = new AppUserProfileObjectSessionFacade(sessionController);
    auposf.setWithTransaction(true);
    DirectoryUserObjectClientBean user = sessionController.getLoginUser();
    AppUserProfileObjectClientBean aupocb = user.getApplicationUserProfile("webservice", "valdator.roiwebui.EventAssistanceLastAccessTime");
    boolean create = true;
    if (aupocb != null) {
      auposf.setGlobalObject(aupocb);
      create = false;
    }
    else {
      create = true;
    }
    // The value is stored as the decimal count of milliseconds since the epoch, which
    // eventAssistanceHasNewItems parses back with Long.
    auposf.setValue("" + new Date().getTime());
    auposf.setKeyword("valdator.roiwebui.EventAssistanceLastAccessTime");
    auposf.setApplication("webservice");
    if (create) {
      auposf.create();
    }
    else {
      auposf.update();
    }
  }

  /**
   * The new profile's value is empty; what getObjectUserControl checks for is only that the
   * profile exists. The facade must be fully filled in before create is called.
   */
  private void createEventAssistanceUserControl(SessionController sessionController, GlobalObjectClientBean clientBean, DirectoryUserObjectClientBean user) throws Exception {
    AppUserProfileObjectSessionFacade auposf = new AppUserProfileObjectSessionFacade(sessionController);
    auposf.setWithTransaction(true);
    auposf.setApplication("EventAssistance");
    auposf.setKeyword("" + clientBean.getId().longValue());
    auposf.setValue("");
    auposf.setDirectoryUserObject((user == null) ? sessionController.getLoginUser() : user);
    AppUserProfileObjectClientBean appUp = (AppUserProfileObjectClientBean)auposf.create();
    // The original user argument is passed on, possibly null; sendSettingsChanged resolves null to
    // the logged-in user just as above, so the message names the user the entry was created for.
    sendSettingsChanged(sessionController, user);
  }

  // the event assistance service reloads the user's rules, as after UserManager's changes
  private void sendSettingsChanged(SessionController sessionController, DirectoryUserObjectClientBean user) throws Exception {
    // The message carries the user's id under "value", an eventType equal to the topic name, and
    // an empty className. It is published to the topic "eventAssistanceSettingsListener".
    MessageBean mb = new MessageBean();
    mb.setObjectProperty("value", ((user == null) ? sessionController.getLoginUser() : user).getId());
    mb.setObjectProperty("eventType", "eventAssistanceSettingsListener");
    mb.setObjectProperty("className", "");
    new MessageUtils().publishToTopic("eventAssistanceSettingsListener", mb, true);
  }
  
}
