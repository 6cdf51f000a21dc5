/*
 * Caches, per session, the attribute XML objects of global objects keyed by object id, loading
 * them through the object on a miss and counting hits and misses in the index statistics;
 * invalidate drops a session's whole cache.
 */
package valdator.roi.ejb.common;

import valdator.commons.cache.GenericCache;
import valdator.commons.logging.TimeSpanLogger;
import valdator.roi.ejb.client.beans.AttributeXMLObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.statistic.searchengine.IndexStatistic;

public class AXOCache
{
    private final static IndexStatistic statIndex = IndexStatistic.getInstance();
    
    /**
     * The cache name combines the session id with a fixed suffix, so each session looks up its own
     * named cache.
     */
    private static GenericCache getCache(final Long sessionId)
    {
        return GenericCache.getInstance(sessionId+"_AXOCache", 100000, 1000, 500);
    }
    
    public static AttributeXMLObjectClientBean[] get(final GlobalObjectClientBean obj) throws Exception
    {
        final GenericCache cache = getCache(obj.getSessionController().getSessionId());
        AttributeXMLObjectClientBean[] axos = (AttributeXMLObjectClientBean[]) cache.get(obj.getId());
        if (axos == null) {
            statIndex.count("AXOCache miss", 1);
            try (TimeSpanLogger.Auto tsl = new TimeSpanLogger(statIndex).name("AXOS: get").objectId(obj.getId()).logAs("DEBUG").alertAs("WARNING").alertAt(300).measurement().auto()) {
                axos = obj.getAllAttributeXmlObjects(true, true, false);
                // An empty array is cached instead of null, so an object without attribute objects
                // is a hit next time rather than another load.
                if (axos == null) {
                    axos = new AttributeXMLObjectClientBean[0];
                }
                cache.put(obj.getId(), axos);
            }
        } else {
            statIndex.count("AXOCache hit", 1);
        }
        return axos;
    }
    
    public static void invalidate(final Long sessionId) {
        getCache(sessionId).invalidateCache();
    }
}
