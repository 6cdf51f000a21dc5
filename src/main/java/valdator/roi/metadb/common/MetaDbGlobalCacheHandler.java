/*
 * A single eagerly created JMS MessageListener whose message, connection and event callbacks all
 * return without doing anything. invalidateCompleteCache is the one method that acts, and it
 * rebuilds MetaDbCache.
 */
package valdator.roi.metadb.common;

import valdator.roi.ejb.common.JMSEventListenerInterface;
import valdator.roi.ejb.messaging.common.MessageConnectionHolder;
import valdator.roi.metadb.cache.MetaDbCache;

import javax.jms.Message;
import javax.jms.MessageListener;

@Deprecated
public class MetaDbGlobalCacheHandler implements MessageListener, JMSEventListenerInterface {

    /**
     * Created when the class is initialised, so getInstance always returns this object and never
     * actually throws.
     */
    private static MetaDbGlobalCacheHandler instance = new MetaDbGlobalCacheHandler();

    public static MetaDbGlobalCacheHandler getInstance() throws Exception {
        return instance;
    }

    /**
     * The holder is ignored, so this listener never registers with a connection.
     */
    public void addMessageConnectionHolder(MessageConnectionHolder messageConnectionHolder) {
        return;
    }

    /*
     * - onMessage(Message msg) -- ohne Funktion
     *
     * - invalidate(String id) -- ohne Funktion
     *
     * - invalidateCompleteCache() -- Cache komplett neu aufbauen
     */

    @Override
    public void onMessage(Message msg) {
        return;
    }

    /**
     * The id is ignored, so invalidating a single entry has no effect and only a complete rebuild
     * refreshes the cache.
     */
    public void invalidate(String id) throws Exception {
        return;

    }

    public void invalidateCompleteCache() throws Exception {
        // Rebuilds the whole cache on every call, whatever changed.
        MetaDbCache.getInstance().rebuild();
    }

    /*
     * die 2 Methoden aus JMSEventListenerInterface, ohne aktuelle Funktion
     */
    @Override
    public void reconnectEvent() {
        return;

    }

    @Override
    public void sendCheckEvent() {
        return;

    }
}
