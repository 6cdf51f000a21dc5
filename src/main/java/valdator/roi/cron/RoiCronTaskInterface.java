/*
 * Each cron factory implements this contract; RoiCronTask creates one by class name and calls
 * runCronJob.
 */
package valdator.roi.cron;

import valdator.roi.ejb.common.SessionController;

import java.util.Hashtable;

public interface RoiCronTaskInterface {
	public void runCronJob(SessionController sessionController, String settingName, Hashtable<String, String> parameters)
			throws Exception;
}
