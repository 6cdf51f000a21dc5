/*
 * Receives JMS object-change messages and turns each change into per-user "event assistance" bits
 * that are written to the database. onMessage drops some messages, handles settings messages at
 * once, and puts the rest in a de-duplicated queue. Only one caller at a time drains that queue:
 * for each message it opens a transaction, decides which users get a bit from their folder rules
 * and exclusion rules, and stores the result through EventAssistanceUtils. The rules live in
 * static tables keyed by user id. init() builds these tables for all users, and initOneUser
 * rebuilds them for one user. connect() must run before any session-dependent work and is called
 * again before each use.
 */
package valdator.roi.ejb.mbeans;

import valdator.commons.cache.GenericCache;
import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.commons.server.ServiceUtils;
import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.EventAssistanceBean;
import valdator.roi.ejb.common.EventAssistanceUtils;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.JMSEventController;
import valdator.roi.ejb.common.JMSEventListenerBean;
import valdator.roi.ejb.common.JMSEventListenerInterface;
import valdator.roi.ejb.common.MetaDbSuperCache;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.messaging.common.MessageConnectionHolder;
import valdator.roi.ejb.messaging.common.MessageUtils;
import valdator.roi.exception.RoiException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;

/**
 * Serves both as the MBean with its start/stop lifecycle and as the JMS listener; one instance
 * holds the subscriptions, the queue and the session.
 */
public class EventAssistanceService implements EventAssistanceServiceMBean, MessageListener, JMSEventListenerInterface
{

    // objektvariablen

    private SessionController sessionController = null;
    /**
     * Holds the handles returned by registerSubScriber, one per subscribed topic name, so that
     * disconnectEvents can unregister each of them.
     */
    private Vector messageConnectionHolders = new Vector();
    /**
     * Incremented once for each drained message whose "value" property was read without a
     * JMSException.
     */
    private int count;

    /**
     * Acts as a drain lock: the first caller of isStarted() sets it and drains the queue, and it
     * is reset to false once the queue is empty.
     */
    private boolean isStarted = false;

    /**
     * Maps user id to a Hashtable of folder object id to that user's sequence Integer, built from
     * the user's "EventAssistance" profiles.
     */
    private static java.util.Hashtable userEventAssistanceEventHash = null;
    /**
     * Has the same shape as the event table, but is built from "ExcludeFromEventAssistance"
     * profiles; a folder found here stops the path walk.
     */
    private static java.util.Hashtable userEventAssistanceExcludedHash = null;
    /**
     * Set of user ids (values are "") that have at least one profile of either kind;
     * saveToEventAssistance checks only these users.
     */
    private static java.util.Hashtable allUsersEventAssistanceHash = null;

    /**
     * FIFO of pending messages; it is touched only inside the synchronized queueing method.
     */
    private Vector queue = new Vector();

    /**
     * Identifies this instance to JMSEventController; checkMyEvent and sendMyEvent both take it.
     */
    private JMSEventListenerBean jmsBean = null;
    private JMSEventController eventController = null;
    
    /**
     * When true, the next message that passes the active check unsubscribes every topic and is
     * dropped.
     */
    public static boolean killTest = false;

    /**
     * start-methode für den mbean
     */
    public void start() 
    {
    	

        System.err.println("---------- Starting Event Assistance -------------");
        
        ValdatorCoreStartDescLogger startLogger = new ValdatorCoreStartDescLogger();
        startLogger.writeDescToFile("Starting eventassistance service...\n\n", "");
        
    	// Captured because inside the anonymous Runnable, this would refer to the Runnable and not
    	// to the service.
    	final JMSEventListenerInterface jmsEventListener = this;
    	// The body is deferred until ServiceUtils reports that the auto update has finished, so no
    	// subscription or controller registration exists before then. Exceptions inside it are
    	// discarded without logging.
    	ServiceUtils.whenAutoUpdateFinished(new Runnable()
			{
				@Override
				public void run()
				{
					System.err.println("EventAssistanceService: Service is started");
					try
					{
						connectEvents();
						jmsBean = new JMSEventListenerBean();
						// The identity hash code of this instance makes the id unique per instance
						// when more than one service registers with the controller.
						jmsBean.setId("EventAssistanceService_" + jmsEventListener.hashCode());
						jmsBean.setJmsEventListener(jmsEventListener);
		                
						eventController = JMSEventController.getInstance();
		                eventController.registerListener(jmsBean);
					}
					catch (Exception ex)
					{
						
					}
				}
			});
    }

    /**
     * stop-methode für den mbean
     */
    public void stop()
    {
        System.err.println("---------- Stopping Event Assistance -------------");
        // Unsubscribes from the topics first and then flags the registered bean through
        // setRemoveEvent.
        disconnectEvents();
        
        jmsBean.setRemoveEvent(true);
    }

    /**
     * Subscribes this instance to four topic names. If one subscription throws, the later ones are
     * skipped, and the holders added before the failure are kept.
     */
    private void connectEvents()
    {
        try
        {
        	MessageUtils mu = new MessageUtils();
        	this.messageConnectionHolders.addElement(mu.registerSubScriber(this, "updateObjectListener"));
        	this.messageConnectionHolders.addElement(mu.registerSubScriber(this, "createObjectListener"));
        	this.messageConnectionHolders.addElement(mu.registerSubScriber(this, "eventAssistanceSettingsListener"));
        	this.messageConnectionHolders.addElement(mu.registerSubScriber(this, "deleteObjectListener"));
        }
        catch (Exception e)
        {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Each unregister has its own try block, so one failure does not stop the other subscriptions
     * from being removed. Clearing the list afterwards lets connectEvents start fresh.
     */
    private void disconnectEvents()
    {
        int len = this.messageConnectionHolders.size();
        MessageUtils mu = new MessageUtils();
        for (int i = 0; i < len; i++)
        {
            try
            {
            	MessageConnectionHolder mch = (MessageConnectionHolder)this.messageConnectionHolders.elementAt(i);
            	mu.unregisterSubScriber(mch);
            }
            catch (Exception e)
            {
            }
        }
        this.messageConnectionHolders.clear();
    }

    /**
     * Disconnecting first keeps the holder list from collecting duplicate subscriptions.
     */
    public void reconnectEvent()
    {
        disconnectEvents();
        connectEvents();
    }
    
    /**
     * Sends an event on the updateObjectListener name through the controller, tied to jmsBean.
     * onMessage passes every incoming message to checkMyEvent with the same bean and stops if that
     * returns true.
     */
    public void sendCheckEvent()
    {
      eventController.sendMyEvent(jmsBean, "updateObjectListener");
    }
    
    /**
     * Test-and-set under the object's monitor: it returns false to exactly one caller until
     * isStarted is reset, and that caller becomes the one that drains the queue.
     */
    private synchronized boolean isStarted()
    {
        if (this.isStarted)
        {
            return true;
        }
        else
        {
            this.isStarted = true;
            return false;
        }
    }

    /**
     * Works in two modes under one monitor. A non-null msg is filtered and enqueued, and the
     * method returns null. A null msg pops the head of the queue, or returns null when the queue
     * is empty, which ends the drain loop.
     */
    private synchronized Message queueing(Message msg)
    {
        if (msg != null)
        {
          // The cache is bound to this instance and suppresses repeated events for the same key.
          final GenericCache cache = GenericCache.getInstance(this,-1,1000,2000);
          
            try
            {
                // Messages that carry a NoEventAssistanceObject property are neither queued nor
                // cached.
                if (msg.getObjectProperty("NoEventAssistanceObject") == null)
                {
                  // Example: eventType "updateObjectListener", eventSubType "x" and value 42 give
                  // the key "updateObjectListener_x_42". If a property cast fails, the key keeps
                  // whatever was built before the failure.
                  String cacheKey = "";
                  try
                  {
                    String eventType = (String) msg.getObjectProperty("eventType");
                    if (eventType != null)
                    {
                      cacheKey = eventType;
                    }
                    
                    String eventSubType = (String) msg.getObjectProperty("eventSubType");
                    if (eventSubType != null)
                    {
                      cacheKey += "_" + eventSubType;
                    }
                    
                    Long value = (Long) msg.getObjectProperty("value");
                    if (value != null)
                    {
                      cacheKey += "_" + value;
                    }
                  }
                  catch(Exception e)
                  {
                  }
                  // A message whose key is already cached is dropped unless
                  // ForceEventAssistanceObject is set. A forced message is queued but does not
                  // replace the existing cache entry.
                  if (msg.getObjectProperty("ForceEventAssistanceObject") != null || cache.get(cacheKey) == null)
                  {
                    this.queue.addElement(msg);
                    if(!cache.contains(cacheKey))
                    {
                      cache.put(cacheKey, msg);
                    }
                  }
                }
            }
            catch (Exception e)
            {
              e.printStackTrace(System.err);
            }
            
            // Enqueue mode always returns null, so this call never yields a message to the caller.
            return null;
        }

        Message nextMessage = null;
        if (this.queue.size() > 0)
        {

            nextMessage = (Message) this.queue.elementAt(0);
            this.queue.removeElementAt(0);
            // connect and checkMessageObject run while the monitor is still held. Their exceptions
            // are ignored, and the popped message is returned either way.
            try
            {
                connect();
                MessageUtils mu = new MessageUtils();
                mu.checkMessageObject(nextMessage,sessionController);
            }
            catch (Exception e)
            {
            }
        }
        return nextMessage;
    }

    /**
     * Process a message
     * @param msg JMS-Message
     */
    public void onMessage(Message msg)
    {
        // abbrechen wenn wir im import sind
        if (SessionController.getImportMode())
        {
            return;
        }

        // Connects lazily so that the MetaDbSuperCache lookup below has a session. A failure is
        // printed, and the method continues.
        if (this.sessionController == null)
        {
            try
            {
                connect();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        
        // When the Active setting at this path is not true, the message is dropped before any
        // queueing.
        if(!MetaDbSuperCache.isTrue(this.sessionController, "MAIN_MODULE_MANAGEMENT/roi/control/eventassistance/Active"))
        {
          return;
        }
        
        if(EventAssistanceService.killTest)
        {
          System.err.println(" <<<<<<<<<<< Making a kill Test >>>>>>>>>>>");
          disconnectEvents();
          return;
        }
        
        // Messages that the controller recognises as belonging to this bean stop here and go no
        // further.
        if(this.eventController.checkMyEvent(this.jmsBean,msg)) return;
        

        // Settings messages skip the queue. Their "value" is a user id, and that user's rule
        // tables are rebuilt immediately. A message without eventType throws on equals; the catch
        // prints the exception, and the message is still queued.
        boolean processMessage = true;
        String eventTypeGlobal = null;
        try
        {
          eventTypeGlobal = (String)msg.getObjectProperty("eventType");
          if(eventTypeGlobal.equals("eventAssistanceSettingsListener"))
          {
            processMessage = false;
            Long userId = (Long)msg.getObjectProperty("value");
            connect();
            DirectoryUserObjectClientBean duocb = (DirectoryUserObjectClientBean)sessionController.getGlobalObjectById(userId);
            initOneUser(duocb,msg);
          }
        }
        catch(Exception e)
        {
          e.printStackTrace(System.err);
        }
        
        if(processMessage)
        {
          // nachricht zur queue hinzufügen
          queueing(msg);
          
          // Every caller enqueues, but only the one that wins isStarted() drains. Messages
          // enqueued by other callers during the drain are picked up by the same loop, because it
          // runs until queueing(null) returns null.
          if (!isStarted())
          {
              while ((msg = queueing(null)) != null)
              {
                  // If the eventType property cannot be read, eventType stays null.
                  String eventType = null;
                  try
                  {
                      eventType = (String) msg.getObjectProperty("eventType");
                  }
                  catch (Exception e)
                  {
                  }
      
                  try
                  {
                      // Boolean.parseBoolean is true only for "true" in any case; a missing
                      // property gives null and therefore false.
                      Long id = (Long) msg.getObjectProperty("value");
                      boolean showAlwaysEA = false;
                      try
                      {
                        String showAlwaysEAStr = (String) msg.getObjectProperty("ShowAlwaysEA");
                        showAlwaysEA = Boolean.parseBoolean(showAlwaysEAStr);
                      }
                      catch(Exception e)
                      {
                      }
                      
                      try
                      {
                          // The session must exist before init(), because init() loads every
                          // directory user through it on the first pass or after a failed build.
                          connect();
      
                          init();
      
                          // hier wird die eigentliche initialisierung durchgeführt
                          RoiTransactionHandler rth = null;
                          ConnectionUtils cu = null;
                          try
                          {
                              // rth.end() runs only on success and rth is then set to null, so the
                              // finally block aborts exactly those transactions that did not reach
                              // end().
                              rth = new RoiTransactionHandler();
                              rth.begin();
      
                              cu = new ConnectionUtils(this.sessionController);
                              // EventAssistanceUtils works on the connection opened for this
                              // transaction.
                              EventAssistanceUtils eau = new EventAssistanceUtils(cu.getConnection());
                              
                              // Delete events call deleteId for the object id. Every other type
                              // calls initBitHash, then sets user bits, then writes them.
                              if (eventType.equals("deleteObjectListener"))
                              {
                                eau.deleteId(id);
                              }
                              else
                              {
                                eau.initBitHash();
      
  														String eventSubType = (String) msg.getObjectProperty("eventSubType");
  														// For the customEventAssistance subtype, the "users"
  														// property decides the bits, and the recorded type
  														// is always updateObjectListener whatever the
  														// eventType.
  														if (eventSubType != null && eventSubType.equals("customEventAssistance"))
  														{
  															String users = (String) msg.getObjectProperty("users");
  															customEventAssistance(id, "updateObjectListener", eau,users);
  														}
  														else
  														{
  															saveToEventAssistance(id, eventType, eau,showAlwaysEA);
  														}
                              }
                              rth.end();
                              rth = null;
                          }
                          catch (Exception e)
                          {
                          	// A RoiException with the NoEntryFound key is silent, and any other
                          	// RoiException is printed. Other exceptions are printed and also
                          	// passed to ExceptionUtils.handleException.
                          	if(e instanceof RoiException)
                          	{
                          		String errorKey = ((RoiException)e).getErrorKey();
                          		if(!errorKey.equals("valdator.roi.remote.exception.NoEntryFound"))
                          		{
                          			e.printStackTrace(System.err);	
                          		}
                          	}
                          	else
                          	{
                          		e.printStackTrace(System.err);
                          		ExceptionUtils.handleException(e);
                          	}
                          }
                          finally
                          {
                              // Abort and close each have their own try block, so a failure in one
                              // does not skip the other. cu is still null if creating the
                              // transaction handler threw.
                              try
                              {
                                  if (rth != null)
                                  {
                                      rth.abort();
                                  }
                              }
                              catch (Exception e)
                              {
                              }
                              try
                              {
                                  cu.closeConnection();
                              }
                              catch (Exception e)
                              {
                              }
                          }
                      }
                      catch (Exception e1)
                      {
                      }
                      this.count++;
                  }
                  catch (JMSException jmsE)
                  {
                      jmsE.printStackTrace();
                  }
              }
              // The flag is released only after the queue is empty, so the next message that
              // arrives starts a new drain.
              this.isStarted = false;
          }
        }
    }

    /**
     * Three views of the object are used. realOrgObject is the fetched object and decides
     * makeEventAssistance and which modifier is used. orgObject is its displayable copy and
     * supplies the stored id and class. gocb may become the main object and supplies the folder
     * paths and the always/no flags.
     */
    private void saveToEventAssistance(Long id, String action, EventAssistanceUtils eau,boolean showAlwaysEA) throws Exception
    {
        GlobalObjectClientBean gocb = null;
        try
        {
            // A failed lookup leaves gocb null, and the method then does nothing.
            gocb = this.sessionController.getGlobalObjectById(id);
        }
        catch (Exception e)
        {
        }

        if (gocb != null)
        {
            GlobalObjectClientBean realOrgObject = gocb;

            // liefert die kopie des shortcuts zurück
            gocb = gocb.getDisplayableObject();
            
            if (gocb.noEventAssistanceDisplayableObject())
            {
                return;
            }
            
            // Prüfe ob Objekt der AUP HO ist
            boolean performEvent = true;
            // AppUserProfile objects of the EventAssistance application raise no event, so saving
            // the rule profiles does not itself create events.
            if(gocb instanceof AppUserProfileObjectClientBean)
            {
              AppUserProfileObjectClientBean profile = (AppUserProfileObjectClientBean)gocb;
              if(profile.getApplication().toString().equalsIgnoreCase("EventAssistance"))
              {
                performEvent = false;
              }
            }
            if(performEvent)
            {
              GlobalObjectClientBean orgObject = gocb;
              
              GlobalObjectClientBean mainObject = gocb.getMainObject();
              if(mainObject != null)
              {
                if(mainObject.getId().longValue() != gocb.getId().longValue())
                {
                  // Hauptobjekt gefunden
                  gocb = mainObject;
                }
              }
              
              if (gocb != null && !gocb.noEventAssistance())
              {
                  Hashtable folderHash = gocb.getAllFolderPathObjects();
                  
                  // If the attribute cannot be read, the key stays 0, and every such object shares
                  // the cached active flag stored under 0.
                  Long lastModifierId = new Long(0); 
                  
                  try
                  {
                    if(realOrgObject.useLastModifierForEventAssistance())
                    {
                      lastModifierId = (Long)realOrgObject.getAttribute(GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE).getAttributeValue();
                    }
                    else
                    {
                      lastModifierId = (Long)orgObject.getAttribute(GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE).getAttributeValue();
                    }
                  }
                  catch(Exception e)
                  {
                  }

                  // This cache name is shared with initOneUser, which evicts an entry when a
                  // user's eventAssistanceActive setting changes.
                  GenericCache gc = GenericCache.getInstance("Roi.EventAssistanceActive", Integer.MAX_VALUE, 10000, 600000);
                  Boolean eaActive = (Boolean)gc.get(lastModifierId);
                  // Per modifier, the active flag is read once and cached. With no
                  // "valdator.roi.EventAssistanceActive" profile it defaults to TRUE. A settings
                  // message with action eventAssistanceActive removes the entry.
                  if(eaActive == null)
                  {
                    DirectoryUserObjectClientBean lastModifier;
                    if(realOrgObject.useLastModifierForEventAssistance())
                    {
                      lastModifier = realOrgObject.getLastModifier();
                    }
                    else
                    {
                      lastModifier = orgObject.getLastModifier();
                    }
                    AppUserProfileObjectClientBean aupocb = lastModifier.getApplicationUserProfile("roi","valdator.roi.EventAssistanceActive");
                    eaActive = Boolean.TRUE;
                    if(aupocb != null)
                    {
                      eaActive = Boolean.valueOf(aupocb.getAppValue());
                    }
                    
                    gc.put(lastModifierId, eaActive);
                  }
                  
                  if(eaActive)
                  {
                    // hashtable, in der gespeichert wird, welche user ein event schon bekommen haben
                    Hashtable usersDoneHash = new Hashtable();

                    // Each value of folderHash is a Vector of path objects, and each path is
                    // checked against every user who has rules.
                    Enumeration enumPaths = folderHash.elements();
                    while (enumPaths.hasMoreElements())
                    {
                      Vector pathPieces = (Vector) enumPaths.nextElement();
                      int pathPiecesLen = pathPieces.size();

                      Enumeration enumAllUser = allUsersEventAssistanceHash.keys();
                      while (enumAllUser.hasMoreElements())
                      {
                          Long userId = (Long) enumAllUser.nextElement();
                          // Diagnostic output is printed for this one hard-coded user id only.
                          if (userId.longValue() == 1004006)
                          {
                              System.out.println("EADebug: checking user: " + userId + ", for object: " + realOrgObject.getId());
                          }
                          
                          boolean makeEA = realOrgObject.makeEventAssistance(userId);

                          // A user who already received a bit through an earlier path is skipped
                          // on the remaining paths, so at most one bit is set per user.
                          if (makeEA && !usersDoneHash.containsKey(userId))
                          {
                              if (userId.longValue() == 1004006)
                              {
                                  System.out.println("EADebug: should make event for object: " + realOrgObject.getId());
                              }
                          	
                              Long eaPathObjectId = null;

                              // Walks from the last path element towards the first. Example: path
                              // [root, A, B] with a rule on A and an exclusion on root. B does not
                              // match; A sets eaPathObjectId to A; root resets it to null and
                              // breaks, so no bit is set. An exclusion anywhere on the path wins
                              // unless eventAssistanceAlways or showAlwaysEA is true.
                              for (int i = pathPiecesLen - 1; i >= 0; i--)
                              {
                                  GlobalObjectClientBean pathObject = (GlobalObjectClientBean) pathPieces.elementAt(i);
                                  if (pathObject != null)
                                  {
                                      Long pathObjectId = pathObject.getId();

                                      if (this.userEventAssistanceExcludedHash.containsKey(userId))
                                      {
                                          Hashtable userEventId = (Hashtable) this.userEventAssistanceExcludedHash.get(userId);
                                          if (userEventId.containsKey(pathObjectId) && !gocb.eventAssistanceAlways() && !showAlwaysEA)
                                          {
                                              eaPathObjectId = null;
                                              
                                              if (userId.longValue() == 1004006)
                                              {
                                                  System.out.println("EADebug: user has an exclude rule, that prevents the event for object: " + realOrgObject.getId() 
                                                  		+ ", path: " + pathObjectId + ", shoAlways: " + showAlwaysEA);
                                              }
                                              
                                              break;
                                          }
                                      }
                                      
                                      // userseventassistancehash enthält einträge mit wann d.h. in welchem ordner idann eventassistance erzeugt werden soll
                                      if (this.userEventAssistanceEventHash.containsKey(userId))
                                      {
                                          Hashtable userEventId = (Hashtable) this.userEventAssistanceEventHash.get(userId);
                                          // With eventAssistanceAlways or showAlwaysEA, every
                                          // non-excluded path object may match, subject to
                                          // makeEventAssistanceSlow. The last match, nearest the
                                          // start of the path, is the one kept.
                                          if ((userEventId.containsKey(pathObjectId) || gocb.eventAssistanceAlways() || showAlwaysEA) && orgObject.makeEventAssistanceSlow(userId, userEventId, pathObjectId))
                                          {
                                              eaPathObjectId = pathObjectId;
                                              
                                              if (userId.longValue() == 1004006)
                                              {
                                                  System.out.println("EADebug: should make event for object, cause there is a path rule: " + realOrgObject.getId()
                                                  		+ ", path: " + pathObjectId + ", shoAlways: " + showAlwaysEA);
                                              }
                                              
                                              usersDoneHash.put(userId, "");
                                          }
                                      }
                                  }
                              }

                              if (eaPathObjectId != null)
                              {
                                  int userSeq = 0;
                                  Hashtable userEventId = (Hashtable) this.userEventAssistanceEventHash.get(userId);
                                  // A matched folder can be missing from the user's rule table
                                  // only through the always flags. In that case the sequence is
                                  // read from the directory user instead.
                                  if (!userEventId.containsKey(eaPathObjectId) && (gocb.eventAssistanceAlways() || showAlwaysEA))
                                  {
                                      DirectoryUserObjectClientBean tmpUser = (DirectoryUserObjectClientBean)sessionController.getGlobalObjectById(userId);
                                      userSeq = new Integer(tmpUser.getUserSequence()).intValue();
                                  }
                                  else
                                  {
                                      userSeq = ((Integer) userEventId.get(eaPathObjectId)).intValue();
                                  }
                                  
                                  if (userId.longValue() == 1004006)
                                  {
                                      System.out.println("EADebug: making bit entry, userSeq: " + userSeq);
                                  }
                                  
                                  // The user's sequence number is the bit set for this user.
                                  eau.setBitHash(userSeq);
                              }
                          }
                      }
                    }
                    // The stored record names orgObject and uses the message's eventType as its
                    // type.
                    EventAssistanceBean eab = new EventAssistanceBean();
                    eab.setId(orgObject.getId());
                    eab.setType(action);
                    eab.setClassName(orgObject.getClassName());
                    eau.printBitHash();
                    // false here and true in customEventAssistance; with no user bit set there is
                    // nothing to write.
                    if (eau.getHashCount() > 0)
                    {
                      eau.insertBitHashToDB(eab, false);
                    }
                  }
              }
            }
        }
    }

    /**
     * Sets bits directly from a "||"-separated list of user sequences, without checking any rules,
     * exclusions or the active flag. Example: "3||17" sets bits 3 and 17. An entry that is not a
     * number throws NumberFormatException, which propagates to onMessage and aborts the
     * transaction.
     */
    private void customEventAssistance(Long id, String action, EventAssistanceUtils eau,String usersString) throws Exception
    {
        GlobalObjectClientBean obj = null;
        try
        {
            obj = this.sessionController.getGlobalObjectById(id);
        }
        catch (Exception e)
        {
        }

        if (obj == null)
        {
            return;
        }
        obj = obj.getDisplayableObject();

        if(obj.noEventAssistanceDisplayableObject())
        {
          return;
        }
        
        String[] users = usersString.split("\\|\\|");

        if (users == null)
        {
            return;
        }

        int len = users.length;
        for (int i = 0; i < len; i++)
        {
        			eau.setBitHash(new Integer(users[i]).intValue());
        }

        EventAssistanceBean eab = new EventAssistanceBean();
        eab.setId(obj.getId());
        eab.setType(action);
        eab.setClassName(obj.getClassName());
        eau.insertBitHashToDB(eab, true);
    }

    /**
     * verbindung herstellen
     * @throws Exception
     */
    private void connect() throws Exception
    {
        // The first call logs in as the system user named in RoiProperties. Later calls only
        // reconnect if needed. A failed login is printed and leaves sessionController null, so the
        // next call tries again.
        if (this.sessionController == null)
        {
            try
            {
                RoiProperties rp = new RoiProperties();
                // einloggen als system
                CredentialObject credential = new CredentialObject();

                credential.setUserName(rp.getRoiSystemUser());
                credential.setAuthInterface(new ServiceAuthInterface());
                credential.setModulInfo("EventAssistanceService");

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
     * globale hashtabellen initialisieren
     * @throws Exception
     */
    private void init() throws Exception
    {
        // The three tables are static, so they are shared across instances and built once per
        // class load, or again after a failed build. allUsersEventAssistanceHash is reset together with them.
        if (this.userEventAssistanceEventHash == null || this.userEventAssistanceExcludedHash == null)
        {
          try
          {
            this.userEventAssistanceEventHash = new Hashtable();
            this.userEventAssistanceExcludedHash = new Hashtable();
            allUsersEventAssistanceHash = new Hashtable();

            // alle relevanten Benutzer laden
            DirectoryUserObjectClientBean[] duocb = this.sessionController.getAllDirectoryUsers();

            if (duocb != null)
            {
                int len = duocb.length;

                for (int i = 0; i < len; i++)
                {
                    initOneUser(duocb[i],null);
                }
            }
          }
          catch (Exception e)
          {
            // Clearing both tables makes the next init() rebuild them. The rethrown exception
            // reaches the silent catch in onMessage, and the current message is skipped.
            this.userEventAssistanceEventHash = null;
            this.userEventAssistanceExcludedHash = null;
            throw e;
          }
        }
    }
    
    /**
     * Rebuilds one user's entries in both rule tables. The user is first removed from the
     * all-users set and is added back only if some EventAssistance or exclusion profile exists.
     * The active-flag cache entry is evicted only for settings messages whose action is
     * eventAssistanceActive.
     */
    private void initOneUser(DirectoryUserObjectClientBean duocb,Message msg) throws Exception
    {
        if(duocb.getId().longValue() == 1004006)
        {
          System.out.println("EADebug: reinit one user");
        }
        
      
        // Removing the user first means that a user whose profiles have all been deleted is no
        // longer checked by saveToEventAssistance.
        if(allUsersEventAssistanceHash.containsKey(duocb.getId()))
        {
          allUsersEventAssistanceHash.remove(duocb.getId());
        }
      
        AppUserProfileObjectClientBean[] appUp = duocb.getApplicationUserProfiles("EventAssistance");
        getEASettingsFromAppUserProfile(this.userEventAssistanceEventHash,appUp,duocb);
        
        appUp = duocb.getApplicationUserProfiles("ExcludeFromEventAssistance");
        getEASettingsFromAppUserProfile(this.userEventAssistanceExcludedHash,appUp,duocb);
        
        if(msg != null)
        {
          String action = (String)msg.getObjectProperty("action");
          if(action != null && action.equalsIgnoreCase("eventAssistanceActive"))
          {
            // cache leeren
            GenericCache gc = GenericCache.getInstance("Roi.EventAssistanceActive", Integer.MAX_VALUE, 10000, 600000);
            gc.remove(duocb.getId());
          }
        }
    }
    
    /**
     * Replaces the user's entry in eaHash; with no profiles the entry is simply removed. Each
     * profile keyword is parsed as a folder id. Keywords that are not numbers are skipped, and a
     * repeated id keeps its first entry. Example: keywords "120", "abc" and "120" give {120 → the
     * user's sequence}.
     */
    private void getEASettingsFromAppUserProfile(Hashtable eaHash, AppUserProfileObjectClientBean[] appUp, DirectoryUserObjectClientBean duocb) throws Exception
    {
        Long userId = duocb.getId();
        if(eaHash.containsKey(userId))
        {
          eaHash.remove(userId);
        }
        if (appUp != null && appUp.length > 0)
        {
            Hashtable userObjectIdHash = new Hashtable();
            eaHash.put(userId, userObjectIdHash);
            if (!allUsersEventAssistanceHash.containsKey(userId))
            {
                allUsersEventAssistanceHash.put(userId, "");
            }

            int len1 = appUp.length;

            for (int j = 0; j < len1; j++)
            {
                try
                {
                    // Every entry stores the same value, the user's sequence, so one user maps to
                    // one bit whichever folder matched.
                    Long objId = new Long(appUp[j].getAppKeyWord());


                    if (!userObjectIdHash.containsKey(objId))
                    {
                        Integer userSequence = new Integer(duocb.getUserSequence());
                        userObjectIdHash.put(objId, userSequence);

                        if(duocb.getId().longValue() == 1004006)
                        {
                          System.out.println("EADebug: add to hash: path=" + objId + ", sequence=" + userSequence);
                        }
                    }
                }
                catch (Exception e1)
                {
                }
            }

        }
    }
}
