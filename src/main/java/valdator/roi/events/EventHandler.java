package valdator.roi.events;

import valdator.roi.ejb.common.SessionController;

import java.util.Map;

/**
 * Implemented by classes registered in MetaDB under an event; Events builds them through a
 * constructor taking the handler's MetaDB path.
 */
public interface EventHandler {
    /**
     * Handles an event.
     * 
     * @param sc         Invoker SessionController
     * @param event      Event ID
     * @param parameters Event parameters
     */
    void handle(SessionController sc, String event, Map<String, Object> parameters);
}
