/*
 * Cron job entry that creates a fresh EventAssistanceRemovalService on every call and runs it,
 * leaving the session, setting name and parameters unused.
 */
package valdator.roi.cron;

import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.mbeans.EventAssistanceRemovalService;

import java.util.Hashtable;

@SuppressWarnings({"rawtypes", "unchecked"})
public class EventAssistanceRemovalCronTaskFactory implements RoiCronTaskInterface {

	@Override
	public void runCronJob(SessionController sessionController, String settingName, Hashtable parameters) throws Exception {
		EventAssistanceRemovalService service = new EventAssistanceRemovalService();
		service.run();
	}

}
