package valdator.roi.timephasedaction.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.statistic.SystemStatistic;
import valdator.roi.ejb.audit.AuditUtil;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.OpenFileHelper;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.interfaces.timephasedaction.TimePhasedActionInterface;
import valdator.roi.search.SearchClass;
import valdator.roi.statistic.timephasedactions.TimePhasedActionStatistic;
import valdator.roi.statistic.timephasedactions.TimePhasedActionSubStatistic;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * common methods for asynchronous handling of objects
 */
public class TimePhasedActionUtils
{
   public final static String TIMEBASEDACTION_METADB = "MAIN_MODULE_MANAGEMENT/timephasedaction/control";
   /**
    * Half a year after the epoch: 15768000000 ms = 182.5 days. It counts as set (non-zero) and as
    * long past, so the object is due in every search, and it lies below RESET_THRESHOLD, so
    * runAction never resets it to 0.
    */
   private static final Date PERIODIC_DATE = new Date(15768000000L); // (365 Tage * 24 Stunden * 60 Minuten * 60 Sekunden * 1000 Millisekunden) / 2
   /**
    * One year after the epoch: 31536000000 ms = 365 days. Dates after this are treated as real
    * scheduled times; dates at or before it, other than 0, are treated as periodic markers.
    */
   private static final Date RESET_THRESHOLD = new Date(31536000000L); // 365 Tage * 24 Stunden * 60 Minuten * 60 Sekunden * 1000 Millisekunden
   private static final String STICKY_ID_TIMEPHASEDACTION = "STICKY_ID_TIMEPHASEDACTION_";

   /**
    * checks the access for the time phased action
    * 
    * @param sessionController
    * @param globalObject
    * @param action
    * @return true, if user has access to the time phased action
    * @throws Exception
    */
   public boolean hasAccess(final SessionController sessionController, final GlobalObjectClientBean globalObject, final String action) throws Exception
   {
      final SystemStatistic stat = TimePhasedActionSubStatistic.getInstance(action);
      final TimePhasedActionInterface interf = loadInterface(sessionController, action);
      // When the interface cannot be loaded, this overload grants access, while the className
      // overload below denies it.
      if ((interf != null) && interf.hasAccess(stat, sessionController, globalObject, action))
      {
         return true;
      }
      else if (interf == null)
      {
         return true;
      }
      return false;
   }

   /**
    * checks the access for the time phased action
    * 
    * @param sessionController
    * @param className
    * @param action
    * @return true, if user has access to the time phased action
    * @throws Exception
    */
   public boolean hasAccess(final SessionController sessionController, final String className, final String action) throws Exception
   {
      final SystemStatistic stat = TimePhasedActionSubStatistic.getInstance(action);
      final TimePhasedActionInterface interf = loadInterface(sessionController, action);
      if ((interf != null) && interf.hasAccess(stat, sessionController, className, action))
      {
         return true;
      }
      return false;
   }

   /**
    * get an interface for the given time phased action
    * 
    * @param sessionController
    * @param action
    * @return
    * @throws Exception
    */
   public TimePhasedActionInterface loadInterface(final SessionController sessionController, final String action) throws Exception
   {

      TimePhasedActionInterface interf = null;
      final SystemStatistic stat = TimePhasedActionSubStatistic.getInstance(action);
      try
      {
         String classname = null;

         try
         {
            final MetaDb mdb = sessionController.getMetaDbInstance();
            // Any failure here, such as a missing property or an empty array, leaves classname
            // null, and the method returns null without logging.
            classname = mdb.getSimplePropertyValue(TIMEBASEDACTION_METADB + "/" + action + "/Class")[0];
         }
         catch (final Throwable e)
         {
         }

         if (classname != null)
         {
            try
            {
               final Class<?> clazz = Class.forName(classname);
               // Each call creates a new instance; loaded interfaces are never cached.
               interf = (TimePhasedActionInterface) clazz.newInstance();
            }
            catch (final Throwable e)
            {
               stat.error(e, "Action not Found: " + action + ", class: " + classname);
            }
         }
      }
      catch (final Throwable e)
      {
         stat.error(e, "Error loading interface");
      }

      return interf;
   }

   /**
    * get an overview of all actions the user has access to
    * 
    * @param sessionController
    * @param clientBean
    * @return
    * @throws Exception
    */
   public TimePhasedActionBean[] getActions(final SessionController sessionController, final GlobalObjectClientBean clientBean) throws Exception
   {

      final SystemStatistic stat = TimePhasedActionStatistic.getInstance();
      TimePhasedActionBean[] timePhasedActionBean = null;

      final List<TimePhasedActionBean> actions = new ArrayList<TimePhasedActionBean>();

      try
      {
         final MetaDb mdb = sessionController.getMetaDbInstance();

         final String[] allActions = mdb.listSimplePropertyBundle(TIMEBASEDACTION_METADB);
         if (allActions != null)
         {
            final int len = allActions.length;

            for (int i = 0; i < len; i++)
            {
               if (hasAccess(sessionController, clientBean, allActions[i]))
               {
                  final TimePhasedActionBean tpab = new TimePhasedActionBean();

                  String textkey = null;
                  try
                  {
                     // A missing TextKey leaves the text key null instead of skipping the action.
                     textkey = mdb.getSimplePropertyValue(TIMEBASEDACTION_METADB + "/" + allActions[i] + "/TextKey")[0];
                  }
                  catch (final Throwable e)
                  {
                  }

                  tpab.setAction(allActions[i]);
                  tpab.setTextkey(textkey);
                  actions.add(tpab);
               }
            }
         }
      }
      catch (final Throwable e)
      {
         // An error partway through keeps the actions collected so far.
         stat.error(e, "Error loading actions");
      }
      int len = actions.size();

      // Returns null rather than an empty array when no action is accessible.
      if (len > 0)
      {
         timePhasedActionBean = actions.toArray(new TimePhasedActionBean[0]);
      }

      return timePhasedActionBean;

   }

   /**
    * find documents with time depending actions
    * 
    * @param sessionController
    * @param timePhaseActionName
    * @throws Exception
    */
   public void findAndRunAction(final SessionController sessionController, final String timePhaseActionName) throws Exception
   {

      final SystemStatistic stat = TimePhasedActionSubStatistic.getInstance(timePhaseActionName);
      if (stat.logDebug())
      {
         stat.debug("Looking for active actions");
      }

      SuperObjectClientBean[] superObjects = null;

      final SearchClass sc = new SearchClass(sessionController);
      sc.setClassname(new String[] { GlobalObjectClientBean.CLASS_NAME });
      // Due objects have a date that is not 0 and lies before now. PERIODIC_DATE values always
      // match the time condition.
      sc.setAttributeNOT_EQUAL(GlobalObjectClientBean.CLASS_NAME, GlobalObjectClientBean.TIMEPHASEDACTIONDATE_ATTRIBUTE, new Date(0L), false);
      sc.setAttributeLESS_THAN(GlobalObjectClientBean.CLASS_NAME, GlobalObjectClientBean.TIMEPHASEDACTIONDATE_ATTRIBUTE, new Date(), false);
      sc.setSearchClauseAND();
      // A null name searches every action; in that case the sticky id ends in "null".
      if (timePhaseActionName != null)
      {
         sc.setAttributeEQUAL(GlobalObjectClientBean.CLASS_NAME, GlobalObjectClientBean.TIMEPHASEDACTION_ATTRIBUTE, timePhaseActionName, false);
         sc.setSearchClauseAND();
      }
      sc.openSearch(GlobalObjectClientBean.CLASS_NAME, "TimePhasedActionTimerTask.run");
      superObjects = sc.getItems();
      if (superObjects != null)
      {
         if (stat.logDebug())
         {
            stat.debug("found " + superObjects.length + " actions");
         }

         final List<String> failedTpas = new ArrayList<>();

         final int len = superObjects.length;
         for (int i = 0; i < len; i++)
         {
            final GlobalObjectClientBean globalObject = (GlobalObjectClientBean) superObjects[i];
            if (stat.logDebug())
            {
               stat.debug().object(globalObject).send("found action for object " + globalObject.getName());
            }

            if (globalObject.getParents() != null)
            {

               // check if the globalobject is locked and must not be triggered
               // by the time phased action yet
               if (!globalObject.isLocked()
                  && !globalObject.isLockedForSession()
                  && !OpenFileHelper.randomFileHash.containsKey("" + globalObject.getId()))
               {
                  // only run the action if the object was last updated more
                  // than 10 seconds ago
                  if ((System.currentTimeMillis() - globalObject.getUpdateDate().getTime()) > 10 * 1000)
                  {

                     // run the action and remember failed runs
                     if (!runAction(stat, sessionController, globalObject))
                     {
                        failedTpas.add(globalObject.getID() + ":" + globalObject.getName());
                     }

                  }
               }
               else
               {
                  // the object is still locked and won't be handled yet.
                  // we will check again in the next turn
                  if (stat.logDebug())
                  {
                     stat.debug().object(globalObject).send("Don't run action yet, cause file is still locked");
                  }
               }
            }
            // This clear and post sit inside the loop, so they run once per object. The post lists
            // the failures collected so far and replaces the earlier one, since it uses the same
            // sticky id.
            final String stickyId = (STICKY_ID_TIMEPHASEDACTION + timePhaseActionName);
            stat.clearStickyLogEntry(stickyId);

            // send a status message for the failed runs. The posts are
            // sticky per time phase action name, so there is just 1 post
            // for each action
            if (failedTpas.size() > 0)
            {
               stat.error().sticky(stickyId)
                  .detail("The following action objects failed:")
                  .detail(String.join("\n", failedTpas))
                  .detail("Check the log for detailed error information")
                  .send("Errors while executing timephased action '" + timePhaseActionName + "'");
            }
         }
      }
      else
      {
         if (stat.logDebug())
         {
            stat.debug("found no actions");
         }
      }

   }

   // locks the ids (object transactions) that are currently within the action
   // so that they won't be triggered by two different threads
   static Set<Long> lockSet = new HashSet<>();
   static Object lock = new Object();

   /**
    * runs the action using the default time phased action statistic
    * 
    * @param sessionController
    * @param globalObject
    * @return true, if the action ran without error
    */
   public boolean runAction(final SessionController sessionController, final GlobalObjectClientBean globalObject)
   {
      return runAction(TimePhasedActionStatistic.getInstance(), sessionController, globalObject);
   }

   /**
    * sets the time phased action date of the object to the periodic date
    * (and the time phased action, if given) when the action changes or the
    * date is unset or beyond the reset threshold
    * 
    * @param object
    * @param timePhasedAction - can be null
    * @throws Exception
    */
   public static void setPeriodic(GlobalObjectClientBean object, String timePhasedAction)
      throws Exception
   {
      Date tpaDate = object.getTimePhasedActionDate();

      // Rewrites only when the action name changes, the date is unset (epoch 0) or the date is a
      // real timestamp after RESET_THRESHOLD. A date already at PERIODIC_DATE is left alone, so
      // calling this again does no extra update.
      if (((timePhasedAction != null) && !timePhasedAction.equals(object.getTimePhasedAction()))
         || tpaDate.after(RESET_THRESHOLD)
         || (tpaDate.getTime() == 0L))
      {
         // Writes with the admin session (from getSessionController) in its own transaction, so it
         // does not depend on the caller's rights.
         try (Transaction transaction = new Transaction())
         {
            SessionController sc = getSessionController();

            // get a new, fresh globalobject
            object = sc.getGlobalObjectById(object.getId());

            SuperObjectClientBeanDefinition def = object.getNewDefinition(sc);
            // Keeps the previous last modifier, so that this system update does not show up as a
            // user change.
            def.setSystemOption("doNotEA", "true");
            def.setAttribute(GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE, AttributeValue.newAttributeValueObject(object.getLastModifier()));
            if (timePhasedAction != null)
               def.setAttribute(GlobalObjectClientBean.TIMEPHASEDACTION_ATTRIBUTE, AttributeValue.newAttributeValueObject(timePhasedAction));
            def.setAttribute(GlobalObjectClientBean.TIMEPHASEDACTIONDATE_ATTRIBUTE,
               AttributeValue.newAttributeValueObject(PERIODIC_DATE));
            object.update(def);

            transaction.commit();
         }
      }

   }

   /**
    * runs the action. the action will only run here, in a new transaction
    * 
    * @param sessionController
    * @param globalObject
    * @return true, if the action ran without error
    */
   public boolean runAction(final SystemStatistic stat, final SessionController sessionController, GlobalObjectClientBean globalObject)
   {
      boolean success = true;
      // Starts empty so the error message can still be built if the failure happens before the
      // action is read.
      String action = "";

      try (Transaction trans = new Transaction())
      {
         stat.count("TimePhasedAction Runs", 1);

         action = globalObject.getTimePhasedAction();
         if (stat.logInfo())
         {
            stat.info().object(globalObject).send("running action");
         }
         final TimePhasedActionInterface interf = loadInterface(sessionController, action);
         boolean invoked = false;
         if (interf != null)
         {
            // The same object can be picked up by two threads at once. Claiming its id under the
            // lock means only one of them runs the action, and the other logs a warning and skips
            // it.
            boolean locked = false;
            synchronized (lock)
            {
               if (lockSet.contains(globalObject.getId()))
               {
                  locked = true;
               }
               else
               {
                  lockSet.add(globalObject.getId());
               }
            }
            if (!locked)
            {
               try
               {
                  // get a new fresh globalObject object here
                  globalObject = sessionController.getGlobalObjectById(globalObject.getId());

                  Date tpaDate = globalObject.getTimePhasedActionDate();
                  // A date of 0 means a run that was just committed has already handled this
                  // object.
                  if (tpaDate.getTime() == 0L)
                  {
                     if (stat.logDebug())
                     {
                        stat.debug().object(globalObject).send("action had just finished, won't restart");
                     }
                  }
                  else
                  {
                     if (tpaDate.after(RESET_THRESHOLD))
                     {
                        // dates beyond the reset threshold are reset to 0
                        // before the action runs
                        SessionController adminSessionController = getSessionController();

                        GlobalObjectClientBean adminGlobalObject = adminSessionController.getGlobalObjectById(globalObject.getId());
                        SuperObjectClientBeanDefinition def = globalObject.getNewDefinition(adminSessionController);
                        def.setSystemOption("doNotEA", "true");
                        def.setAttribute(GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE,
                           AttributeValue.newAttributeValueObject(adminGlobalObject.getLastModifier()));
                        def.setAttribute(GlobalObjectClientBean.TIMEPHASEDACTIONDATE_ATTRIBUTE,
                           AttributeValue.newAttributeValueObject(new Date(0)));
                        adminGlobalObject.update(def);

                     }

                     // now run the TPA action
                     interf.invokeFast(stat, sessionController, globalObject, action);

                     // Make all changes up to here visible to other
                     // users; this must happen *after* invokeFast and
                     // *before* the second invoke
                     trans.restart();
                     interf.invoke(stat, sessionController, globalObject, action);
                     invoked = true;
                  }
               }
               finally
               {
                  synchronized (lock)
                  {
                     lockSet.remove(globalObject.getId());
                  }
               }
            }
            else
            {
               if (stat.logWarn())
               {
                  stat.warning().object(globalObject).send("action is already running");
               }
            }
         }
         trans.commit();
         // invokePost is called only after the commit, so it sees the committed state. An
         // exception thrown here still marks the run as failed.
         if (invoked)
         {
            interf.invokePost(stat, sessionController, globalObject, action);
         }

      }
      catch (Exception e)
      {
         // log the underlying error, which is not part of the sticky log
         // posting
         stat.error().object(globalObject).exception(e).send("Error running action '" + action + "': " + e.getLocalizedMessage());
         success = false;
      }
      return success;
   }

   private static SessionController getSessionController()
   {
      SessionController sc = SessionControllerAdmin.getSessionControllerAdmin("TimePhasedAction_AuditStatus");
      // The admin session uses the ACTION_EXT_NOT_ENTRY audit state for its system writes.
      sc.setAuditState(AuditUtil.ACTION_EXT_NOT_ENTRY);
      return sc;
   }

}
