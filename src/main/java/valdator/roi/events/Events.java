package valdator.roi.events;

import valdator.commons.statistic.CoreStatistic;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.MetaDbSuperCache;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.ejb.common.Transaction;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides access to the ROI event system.
 */
public class Events {
    private static final String ME = Events.class.getName();
    private static final String METADB_BASE = "MAIN_MODULE_MANAGEMENT/roi/control/events/";

    /**
     * Fires an event for a GlobalObject instance.
     *
     * @param sc     Invoker SessionController
     * @param event  Event ID
     * @param object GlobalObject instance
     */
    public static void fire(SessionController sc, String event, GlobalObjectClientBean object) {
        Map<String, Object> parameters = new HashMap<>();

        parameters.put("object", object);

        fire(sc, event, parameters);
    }

    /**
     * Fires an event.
     *
     * @param sc         Invoker SessionController
     * @param event      Event ID
     * @param parameters Event parameters
     */
    public static void fire(SessionController sc, String event, Map<String, Object> parameters) {
        // While a handler of this class is running, the marker is set, so events fired from inside
        // a handler are dropped rather than dispatched again.
        if (Transaction.get(ME) != null) {
            return; // mini analyse to avoid recursion caused by java scripts
        }

        SessionController sca = SessionControllerAdmin.getService(Events.class);
        String base = METADB_BASE + event;
        // Handlers are the property bundles listed under the event's MetaDB path, read with the
        // admin session rather than the caller's.
        String[] handlers = MetaDbSuperCache.listSimplePropertyBundles(sca, base);

        if (handlers == null) {
            return;
        }

        for (String handlerName : handlers) {
            String path = base + '/' + handlerName; // OK for MetaDB paths
            String clsName = MetaDbSuperCache.getSimplePropertyValue(sca, path + "/Class");

            if (clsName != null) {
                try {
                    // The class named under "/Class" must implement EventHandler and have a public
                    // constructor taking a String path.
                    EventHandler handler = (EventHandler) Class.forName(clsName).getDeclaredConstructor(String.class).newInstance(path);

                    // wrap the handler execution in a transaction to avoid recursion
                    try {
                        // The marker is removed in finally so that a failing handler does not
                        // suppress all later events on this thread.
                        try (Transaction t = new Transaction()) {
                            Transaction.put(ME);
                            handler.handle(sc, event, parameters);
                            t.commit();
                        }
                    } finally {
                        Transaction.remove(ME);
                    }
                } catch (Exception e) {
                    // A failing handler is only logged; the remaining handlers still run.
                    CoreStatistic.getInstance().error(e);
                }
            }
        }
    }
}
