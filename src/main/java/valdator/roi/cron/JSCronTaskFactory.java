/*
 * Runs a script in a new EngineContext, with the session controller bound under four names. The JS
 * parameter locates the script as a path or id through the session controller. A missing parameter
 * or an unresolved script aborts with IllegalArgumentException. A non-null script result is logged
 * as a debug statistic.
 */
package valdator.roi.cron;

import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.scripting.EngineContext;
import valdator.roi.statistic.timephasedactions.TimePhasedActionStatistic;

import java.util.Hashtable;

public class JSCronTaskFactory implements RoiCronTaskInterface {

	@Override
	public void runCronJob(SessionController sessionController, String settingName, Hashtable<String, String> parameters) throws Exception { 
			String jsPath = parameters.get("JS"); 
			// The JS key is required, since without it there is nothing to look up.
			if (jsPath==null){
				throw new IllegalArgumentException("JS parameter is missing");
			}
			ContentInterface ci = (ContentInterface)sessionController.findGlobalObjectByPathOrId(jsPath); 
			if (ci==null){
				throw new IllegalArgumentException("JS not found: "+jsPath);
			}
			EngineContext context = new EngineContext(false,sessionController);
			context.put("sessionController", sessionController);
			context.put("sc", sessionController);
			context.put("sessionControllerAdmin", sessionController);
			context.put("sca", sessionController);  
			// The value exec returns is only logged, not passed back to the caller.
			Object result = context.exec(ci); 
			if (result!=null){
				TimePhasedActionStatistic.getInstance().debug().detail(result).send("JSConTaskFactory result");
			}
	}

}
