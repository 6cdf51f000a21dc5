/*
 * Runs a script stored in ROI when an event fires. The constructor reads the script reference from
 * the MetaDB entry "<path>/Script" and resolves it to a content object once. handle then binds the
 * invoking session controller, the service session controller, the event id and the parameters
 * into a fresh script context and executes the script. Exceptions in either step are passed to
 * CoreStatistic instead of being thrown.
 */
package valdator.roi.events;

import valdator.commons.statistic.CoreStatistic;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.MetaDbSuperCache;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.scripting.EngineContext;

import java.util.Map;

public class JsEventHandler implements EventHandler {
    private final SessionController sca = SessionControllerAdmin.getService(JsEventHandler.class);
    private final ContentInterface script;

    /**
     * ctor
     *
     * @param path MetaDB path of the event handler definition
     */
    public JsEventHandler(String path) {
        ContentInterface ci;

        // resolves the script reference from MetaDB, and tries to retrieve the script
        // instance from ROI.
        try {
            // If the lookup throws, script stays null, and every later handle call returns at once
            // without running anything.
            ci = (ContentInterface) sca.findGlobalObjectByPathOrId(MetaDbSuperCache.getEncryptedPropertyValue(sca, path + "/Script"));
        } catch (Exception e) {
            CoreStatistic.getInstance().error(e);
            ci = null;
        }

        script = ci;
    }

    @Override
    public void handle(SessionController sc, String event, Map<String, Object> parameters) {
        if (script == null) {
            return; // easy way out
        }

        // create execution context
        EngineContext context = new EngineContext(false, sca);

        try {
            // Each controller is bound under a long and a short name, so a script can use either;
            // e.g. both sc and sessionController refer to the invoking controller.
            context.put("sessionController", sc);
            context.put("sc", sc);
            context.put("sessionControllerAdmin", sca);
            context.put("sca", sca);
            context.put("event", event);
            context.put("parameters", parameters);
            context.exec(script);
        } catch (Exception e) {
            CoreStatistic.getInstance().error(e);
        }
    }
}
