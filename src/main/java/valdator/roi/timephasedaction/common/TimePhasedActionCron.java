/*
 * A cron task that reads a comma-separated list of action names from the TimephasedActions
 * parameter and runs each one in order through TimePhasedActionUtils.findAndRunAction.
 */
package valdator.roi.timephasedaction.common;

import valdator.commons.statistic.SystemStatistic;
import valdator.roi.cron.RoiCronTaskInterface;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.statistic.timephasedactions.TimePhasedActionStatistic;

import java.util.Hashtable;

public class TimePhasedActionCron implements RoiCronTaskInterface
{

   private SystemStatistic stat = TimePhasedActionStatistic.getInstance();

   public void runCronJob(SessionController sessionController, String settingName, Hashtable parameters) throws Exception
   {
      if (stat.logInfo()) stat.info("TimephasedActions Cron Task: " + settingName + ", " + sessionController.getSessionId());

      // read action names from parameters
      String[] timePhasedActions = null;
      try {
          // A missing key makes the cast value null, so split throws and the list stays null;
          // names are not trimmed, so "A, B" passes " B" with its space.
          timePhasedActions = ((String) parameters.get("TimephasedActions")).split(",");
      } catch (Exception e) {
          // if null no action to run
      }
      if (timePhasedActions == null) {
          stat.error("Error in TimePhasedActionCron: " + settingName + " has no associated TimephasedActions");
          // no action to run...stop...
          return;
      }

      int len = timePhasedActions.length;
      TimePhasedActionUtils tpau = new TimePhasedActionUtils();
      for (int i = 0; i < len; i++) {
        tpau.findAndRunAction(sessionController, timePhasedActions[i]);
      }
   }
}
