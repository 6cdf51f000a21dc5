/*
 * Runs a script read from MetaDb at configPath + "/Script" against one content object. The script
 * sees the session controller under four names (sessionController, sc, sessionControllerAdmin,
 * sca) and the object as "object".
 */
package valdator.roi.ejb.common;

import valdator.roi.scripting.EngineContext;

public class ContentTaskScript implements ConfigurableContentTaskInterface {

	@Override
	public void runTask(SessionController sessionController, ContentInterface contentInterface, boolean doDelete, String configPath) throws Exception {
		String script = MetaDbSuperCache.getSimplePropertyValue(sessionController, configPath + "/Script");
		EngineContext engineContext = new EngineContext(false, sessionController);
		engineContext.put("sessionController", sessionController);
		engineContext.put("sc", sessionController);
		engineContext.put("sessionControllerAdmin", sessionController);
		engineContext.put("sca", sessionController);
		engineContext.put("object", contentInterface);
		engineContext.eval(script);
		
	}
}
