package valdator.roi.common;

import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;

/**
 * Starting workflows from mail filters: the mail filter runs the workflow start script, so
 * workflows are available when that script is installed.
 */
public interface StartWorkflowInterface
{
	public static final String START_WORKFLOW_SCRIPT = "/valdator/roi/customers/valdator.mail.filter/js/utils/start-workflow.js";

	public static boolean hasWorkflow()
	{
		try
		{
			// Any failure, whether getting the admin session or looking up the script path, counts
			// as no workflow, so this method never throws.
			SessionController sca = SessionControllerAdmin.getSessionControllerAdmin("StartWorkflow");
			return sca.findGlobalObjectByPath(START_WORKFLOW_SCRIPT) != null;
		}
		catch (Exception e)
		{
			return false;
		}
	}
}
