/*
 * Cron job that only prints the setting name and session id to standard error and does nothing
 * else.
 */
package valdator.roi.cron;

import valdator.roi.ejb.common.SessionController;

import java.util.Hashtable;

@SuppressWarnings("rawtypes")
public class RoiCronTaskTestFactory implements RoiCronTaskInterface {

	@Override
	public void runCronJob(SessionController sessionController, String settingName, Hashtable parameters) throws Exception {
		System.err.println("Test Cron Task: " + settingName + ", " + sessionController.getSessionId());

	}

}
