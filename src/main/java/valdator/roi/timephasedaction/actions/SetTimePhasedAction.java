/*
 * Stamps objects under a folder tree with a time-phased action name and a due date. invoke reads
 * its settings through getMethodParameter, stores them in instance fields, and hands the folder's
 * items to setTimeBasedActionInternal. That method walks the items, and optionally their
 * subfolders, calling setAction on each one in its own Transaction. setAction applies the class,
 * name and lock checks and takes the date from getTimePhasedActionDate. The static isRunning flag
 * is claimed by isRunning(stat) and cleared in invoke's finally block, so those two calls form a
 * pair around one run.
 */
package valdator.roi.timephasedaction.actions;

import valdator.commons.statistic.SystemStatistic;
import valdator.roi.ejb.audit.AuditUtil;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AccessLevel;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.OpenFileHelper;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.timephasedaction.common.TimePhasedActionUtils;

import java.util.Date;
import java.util.GregorianCalendar;

public class SetTimePhasedAction extends BaseAction
{

   /**
    * Filled by invoke for the current run and read by setAction and its helpers, so these helpers
    * only give meaningful results after invoke has set them.
    */
   protected String    timeOffset;
   protected String    timeOffsetUnit;
   protected String    timePhasedAction;
   protected String    timeReferenceAttribute;
   protected String[]  setToClassNames;
   protected String[]  filter;
   protected String    filterExclude;

   /**
    * started counts updated objects; when toStart is positive, the walk returns as soon as started
    * reaches it, while zero means no limit.
    */
   protected int       toStart;
   protected int       started;

   /**
    * Static, so one lock flag is shared by every instance; syncObj makes the test-and-set in
    * isRunning(stat) atomic.
    */
   public static Object  syncObj = new Object();
   public static boolean isRunning = false;

   // allow method for FolderObjectClientBean objects
   public boolean hasAccess(SystemStatistic stat, SessionController sessionController, GlobalObjectClientBean clientBean, String action) throws Exception
   {
      boolean bRet = false;
      // Only folders can be targets; invoke casts the object to FolderObjectClientBean on this
      // basis.
      if (clientBean instanceof FolderObjectClientBean) {
         String accessLevelSource = getMethodParameter(sessionController, "AccessLevelSource", action);
         bRet = clientBean.checkEffectiveAccess(AccessLevel.getAccessLevel(accessLevelSource));
      }
      return bRet;
   }

   // override this to allow the action for a specific class
   // className just is the index class.
   public boolean hasAccess(SystemStatistic stat, SessionController sessionController, String className, String action) throws Exception
   {
      boolean bRet = false;
      if (className.equalsIgnoreCase(FolderObjectClientBean.CLASS_NAME)) bRet = true;
      return bRet;
   }

   // override this to allow invocations in fast mode
   public void invokeFast(SystemStatistic stat, SessionController sessionController, GlobalObjectClientBean clientBean, String action) throws Exception
   {
      if ((clientBean != null) && (action != null)) {
         // Only the exact text TRUE, in any case, triggers setPeriodic; a missing parameter or any
         // other value does nothing.
         String setNextTimePhasedActionDate = getMethodParameter(sessionController, "SetNextTimePhasedActionDate", action);

         if ((setNextTimePhasedActionDate != null) && (setNextTimePhasedActionDate.equalsIgnoreCase("TRUE"))) {
            TimePhasedActionUtils.setPeriodic(clientBean, null);
         }
      }
   }

   // An action is only allowed to run once
   // If an action is running it's not possible to start the same action again
   public boolean isRunning(SystemStatistic stat)
   {
      synchronized (syncObj) {
         // Claims the flag when it is free and reports "not running", so the caller proceeds; a
         // second caller then sees true until invoke's finally clears it.
         if (!isRunning) {
            isRunning = true;
            return false;
         }
         return true;
      }
   }

   // override this to prohibit execution
   // return true if action should run
   // return false if action should NOT run
   protected boolean shouldRun(SystemStatistic stat, SessionController sessionController, GlobalObjectClientBean clientBean, String action) throws Exception
   {
      // always run; execution decision is made by isRunning
      return true;
   }

   public void invoke(SystemStatistic stat, SessionController sessionController, GlobalObjectClientBean clientBean, String action) throws Exception
   {
      // The work runs under a named admin session with a fixed audit state, and the object is
      // fetched again by id so updates go through that session.
      SessionController auditSessionController = SessionControllerAdmin.getSessionControllerAdmin("TimePhasedAction_AuditStatus");
      auditSessionController.setAuditState(AuditUtil.ACTION_EXT_NOT_ENTRY);
      GlobalObjectClientBean auditClientBean = auditSessionController.getGlobalObjectById(clientBean.getId());
      try {
         // Returning here still passes through the finally block, so the flag is released.
         if ((auditClientBean == null) || (action == null)) { return; }

         timePhasedAction = getMethodParameter(auditSessionController, "TimePhasedAction", action);

         if (shouldRun(stat, auditSessionController, auditClientBean, action)) {

            timeOffset = getMethodParameter(auditSessionController, "TimeOffset", action);
            timeOffsetUnit = getMethodParameter(auditSessionController, "TimeOffsetUnit", action);
            timeReferenceAttribute = getMethodParameter(auditSessionController, "TimeReferenceAttribute", action);
            setToClassNames = getMethodParameterArray(auditSessionController, "SetToClassNames", action);
            boolean bequeathToSubFolders = true;
            try {
               // Boolean.parseBoolean yields false for a missing (null) or non-"true" value, so
               // the true default only survives if reading the parameter throws.
               bequeathToSubFolders = Boolean.parseBoolean(getMethodParameter(auditSessionController, "BequeathToSubFolders", action));
            } catch (Exception e) {
            }

            filter = getMethodParameterArray(auditSessionController, "Filter", action);
            filterExclude = getMethodParameter(auditSessionController, "FilterExclude", action);

            // All five of these settings must be non-empty or nothing is changed; Filter and
            // FilterExclude are optional.
            if ((timeOffset != null) && (timeOffset.length() > 0) && (timeOffsetUnit != null) && (timeOffsetUnit.length() > 0) && (timePhasedAction != null) && (timePhasedAction.length() > 0) && (timeReferenceAttribute != null) && (timeReferenceAttribute.length() > 0) && (setToClassNames != null) && (setToClassNames.length > 0)) {
               FolderObjectClientBean folder = (FolderObjectClientBean) auditClientBean;

               setTimeBasedActionInternal(stat, auditSessionController, getItems(folder), bequeathToSubFolders);
            }
         }
      } finally {
         // release lock on exit
         isRunning = false;
      }
   }

   private void setTimeBasedActionInternal(SystemStatistic stat, SessionController sessionController, GlobalObjectClientBean[] items, boolean bequeathToSubFolders) throws Exception
   {
      int len = (items != null) ? items.length : 0;
      for (int i = 0; i < len; i++) {
         if (items[i] != null) {
            // Checked before every item, including inside recursive calls, so the limit holds for
            // the whole tree.
            if ((toStart > 0) && (started >= toStart)) { return; }

            // Each item is updated in its own transaction, so a failure on one object does not
            // roll back the earlier ones.
            try (Transaction trans = new Transaction()) {
               setAction(stat, sessionController, items[i]);
               trans.restart();
            }
            // Recursion descends only into folders returned by getItems, and each subfolder is
            // queried with the same criteria.
            if (bequeathToSubFolders && (items[i] instanceof FolderObjectClientBean)) {
               setTimeBasedActionInternal(stat, sessionController, getItems((FolderObjectClientBean) items[i]), bequeathToSubFolders);
            }
         }
      }
   }

   // returns false if the object is currently opened, true otherwise
   protected boolean setAction(SystemStatistic stat, SessionController sessionController, GlobalObjectClientBean clientBean) throws Exception
   {
      // Objects whose id is a key in this map are skipped without being counted in started.
      if (OpenFileHelper.randomFileHash.containsKey("" + clientBean.getId())) {
         return false;
      }

      if (!clientBean.isTemporary() && isSetClassName(clientBean) && matchFilter(clientBean)) {
         Date d = getTimePhasedActionDate(clientBean);
         if (d != null) {
            // Locked objects are only logged as a warning; they stay unchanged.
            if (!clientBean.isLocked() && !clientBean.isLockedForSession()) {
               if (stat.logDebug()) stat.debug().object(clientBean).send("Setting next action to: " + timePhasedAction + ", " + d);
               SuperObjectClientBeanDefinition def = clientBean.getNewDefinition(sessionController);
               def.setSystemOption("doNotEA", "true");
               def.setSystemOption("forceTimePhasedAction", "true");
               def.setAttribute(GlobalObjectClientBean.TIMEPHASEDACTIONDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(d));
               // Writes the current last modifier back so the update does not record the admin
               // session as the modifier.
               def.setAttribute(GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE, AttributeValue.newAttributeValueObject(clientBean.getLastModifier()));
               def.setAttribute(GlobalObjectClientBean.TIMEPHASEDACTION_ATTRIBUTE, AttributeValue.newAttributeValueObject(timePhasedAction));
               clientBean.update(def);
               started++;
            }
            else {
               stat.warning().object(clientBean).send("Object is still in use, do not set TimePhasedAction");
            }
         }
      }
      return true;
   }

   private Date getTimePhasedActionDate(GlobalObjectClientBean clientBean) throws Exception
   {
      // A non-numeric offset, such as "1d", makes parseInt throw a NumberFormatException before
      // any object is touched.
      int iTimeOffset = Integer.parseInt(timeOffset);
      Date dRet = null;

      // A date is computed only when the object has no pending action name or no action date;
      // otherwise null is returned and the object is left alone.
      if ((clientBean.getTimePhasedAction() == null) || (clientBean.getTimePhasedAction().length() == 0) || (clientBean.getTimePhasedActionDate() == null)) {
         Date d = clientBean.getAttribute(timeReferenceAttribute.toUpperCase()).getDate();
         Date dAct = new Date();

         // Date.getYear counts from 1900, which is why 1900 is added back when the calendar is
         // built.
         int year = d.getYear();
         int month = d.getMonth();
         int date = d.getDate();
         int hours = d.getHours();
         int minutes = d.getMinutes();
         int seconds = d.getSeconds();

         if (timeOffsetUnit.equals("y")) {
            year += iTimeOffset;
         }
         else if (timeOffsetUnit.equals("m")) {
            month += iTimeOffset;
         }
         else if (timeOffsetUnit.equals("d")) {
            date += iTimeOffset;
         }
         else if (timeOffsetUnit.equals("h")) {
            hours += iTimeOffset;
         }
         else if (timeOffsetUnit.equals("M")) {
            minutes += iTimeOffset;
         }
         else if (timeOffsetUnit.equals("s")) {
            seconds += iTimeOffset;
         }
         else {
            // If this call returns, no field was shifted, so the reference date itself is used.
            ExceptionUtils.handleException("TimeOffsetUnit '" + timeOffsetUnit + "' not supported (only: y,m,d,h,M,s)", "valdator.roi.remote.exception.TimeOffsetUnitNotSupported", 40);
         }

         // GregorianCalendar is lenient by default, so overflowing fields roll over: hour 10 plus
         // an offset of 30 in unit h gives hour 40, which becomes 16:00 on the next day.
         dRet = new GregorianCalendar(year + 1900, month, date, hours, minutes, seconds).getTime();

         // Only a due date that is already past is used, and it is replaced by the current time; a
         // date still in the future yields null and no update.
         if (dRet.getTime() < dAct.getTime()) {
            dRet = dAct;
         }
         else {
            dRet = null;
         }
      }
      return dRet;
   }

   private boolean isSetClassName(GlobalObjectClientBean clientBean) throws Exception
   {
      int len = setToClassNames.length;
      boolean bRet = false;
      for (int i = 0; i < len; i++) {
         if (setToClassNames[i].equalsIgnoreCase(clientBean.getClassName())) {
            bRet = true;
            break;
         }
      }
      return bRet;
   }

   private boolean matchFilter(GlobalObjectClientBean clientBean) throws Exception
   {
      boolean bRet = false;

      // With exclusion on, names start as accepted and a match rejects them; without it, names
      // start as rejected and a match accepts them.
      if ((filterExclude != null) && (filterExclude.equalsIgnoreCase("TRUE"))) {
         bRet = true;
      }

      if (filter != null) {
         String name = clientBean.getName();
         int filterLen = filter.length;
         for (int i = 0; i < filterLen; i++) {
            // String.matches needs the whole name to match: the filter Report.* accepts Report1,
            // but Report alone does not accept Report1.
            if (name.matches(filter[i])) {
               if ((filterExclude != null) && (filterExclude.equalsIgnoreCase("TRUE")))
                  // exclude all items that match this filter
                  bRet = false;
               else
                  bRet = true;
               break;
            }
         }
      }
      else {
         bRet = true;
      }
      return bRet;
   }

   private GlobalObjectClientBean[] getItems(FolderObjectClientBean folder) throws Exception
   {
      // The result may contain null entries, which setTimeBasedActionInternal skips.
      GlobalObjectClientBean[] items = folder.getItems(false, new String[] { GlobalObjectClientBean.CLASS_NAME }, new String[] { GlobalObjectClientBean.TIMEPHASEDACTIONDATE_ATTRIBUTE }, new Object[] { new Date(0) }, new int[] { 0 }, new boolean[] { false }, new int[] { 1 }, null, null, null);
      return items;
   }
}
