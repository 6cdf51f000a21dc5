package valdator.roi.cron;

import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.mbeans.MailService;

import java.util.Hashtable;

@SuppressWarnings({"rawtypes", "unchecked"})
public class MailCronTaskFactory implements RoiCronTaskInterface {

	@Override
	public void runCronJob(SessionController sessionController, String settingName, Hashtable parameters) throws Exception {
		MailService service = new MailService();
		service.sendMail();
	}
}
