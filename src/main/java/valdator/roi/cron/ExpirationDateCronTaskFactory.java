/*
 * Cron job entry that creates a new ExpirationDateService on every call and runs it, ignoring the
 * session, setting name and parameters.
 */
package valdator.roi.cron;

import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.mbeans.ExpirationDateService;

import java.util.Hashtable;

@SuppressWarnings({"rawtypes", "unchecked"})
public class ExpirationDateCronTaskFactory implements RoiCronTaskInterface {

	@Override
	public void runCronJob(SessionController sessionController, String settingName, Hashtable parameters) throws Exception {
		ExpirationDateService service = new ExpirationDateService();
		service.run();
	}

}
