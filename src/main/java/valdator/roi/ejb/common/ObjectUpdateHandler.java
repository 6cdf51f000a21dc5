/*
 * Keeps a per-object update counter, keyed by a Long object id, in one shared GenericCache held by
 * a static singleton. Readers seed a missing id with -1 or 0. Increments and removals also record
 * the id in the active transaction, so that UpdateCounterCacheHandler.removeUpdateCounter is
 * invoked for each recorded id once that transaction commits. The cache size can be raised at run
 * time but never drops below 100000 entries.
 */
package valdator.roi.ejb.common;

import valdator.commons.cache.GenericCache;

import java.util.ArrayList;
import java.util.List;

public class ObjectUpdateHandler {
    
    private static final String UPDATECOUNTER_TRANS_CACHE_KEY = "UpdateCounterAfterCommit";

    /**
     * Lower bound for cacheSize; setCacheSize raises any smaller request to this value.
     */
    private static int MIN_CACHE_SIZE = 100000;
    
    public static ObjectUpdateHandler objectUpdateHandler = new ObjectUpdateHandler();

    private GenericCache objectHash = null;
    
    private int cacheSize = MIN_CACHE_SIZE;
    
    public static Object syncLock = new Object();
    
    public ObjectUpdateHandler() {
        // The cache starts with cacheSize as its item limit, which setCacheSize later changes
        // through setMaxItems.
        this.objectHash = GenericCache.getInstance("ObjectUpdateHandler", this.cacheSize, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }
    
    public static ObjectUpdateHandler getInstance() {
        return objectUpdateHandler;
    }
    
    public void setCacheSize(int size) {
        // Example: setCacheSize(5000) stores 100000, and a call with the current size leaves the
        // cache untouched.
        if (size < MIN_CACHE_SIZE) {
            size = MIN_CACHE_SIZE;
        }
        if (this.cacheSize != size) {
            this.cacheSize = size;
            this.objectHash.setMaxItems(this.cacheSize);
        }
    }
    
    public int getCacheSize() {
        return this.cacheSize;
    }
    
    static public long getUpdateCounterStatic(Long id) {
        return ObjectUpdateHandler.getInstance().getUpdateCounter(id);
    }
    
    static public long getUpdateCounterInitStatic(Long id) {
        return ObjectUpdateHandler.getInstance().getUpdateCounterInit(id);
    }
    
    static public long incrementUpdateCounterStatic(Long id) {
        return ObjectUpdateHandler.getInstance().incrementUpdateCounter(id);
    }

    static public void removeUpdateCounterStatic(Long id) {
        ObjectUpdateHandler.getInstance().removeUpdateCounter(id);
    }
    
    /**
     * An unknown id returns -1 and also stores -1, so a later incrementUpdateCounter continues
     * from there and yields 0, not 1.
     */
    public long getUpdateCounter(Long id) {
        if (!this.objectHash.contains(id)) {
            this.objectHash.put(id, Long.valueOf(-1));
            return -1;
        } else {
            return ((Long)this.objectHash.get(id)).longValue();
        }
    }
    
    /**
     * Same as getUpdateCounter but seeds an unknown id with 0, so the next increment returns 1.
     */
    public long getUpdateCounterInit(Long id) {
        if (!this.objectHash.contains(id)) {
            this.objectHash.put(id, Long.valueOf(0));
            return 0;
        } else {
            return ((Long)this.objectHash.get(id)).longValue();
        }
    }
    
    /**
     * An id seen for the first time starts at 1; otherwise the stored value is read, raised by one
     * and written back, e.g. 4 becomes 5.
     */
    synchronized public long incrementUpdateCounter(Long id) {
        rememberUpdateCounterId(id);
        if (!this.objectHash.contains(id)) {
            this.objectHash.put(id, Long.valueOf(1));
            return 1;
        } else {
            long uc = ((Long)this.objectHash.get(id)).longValue();
            uc++;
            this.objectHash.put(id, Long.valueOf(uc));
            return uc;
        }
    }
    
    synchronized public void removeUpdateCounter(Long id) {
        rememberUpdateCounterId(id);
        if (this.objectHash.contains(id)) {
            this.objectHash.remove(id);
        }
    }

    /**
     * Does nothing outside a transaction. The first call in a transaction creates the id list,
     * stores it in the transaction cache and registers a single after-commit handler over that
     * same list object, so ids added by later calls are included; an id added twice is processed
     * twice.
     */
    private void rememberUpdateCounterId(Long id) {
        if (!RoiTransactionHandler.isTransactionActive()) {
            return;
        }

        List<Long> updateCounterIds = (List<Long>) Transaction.get(UPDATECOUNTER_TRANS_CACHE_KEY);
        if (updateCounterIds == null) {
            updateCounterIds = new ArrayList<>();
            final List<Long> finalUpdateCounterIds = updateCounterIds;
            Transaction.put(UPDATECOUNTER_TRANS_CACHE_KEY, updateCounterIds);
            try {
                Transaction.afterCommit(UPDATECOUNTER_TRANS_CACHE_KEY, new RoiTransactionHandler.Handler() {
                    public void run() throws Exception {
                        for (final Long objId : (List<Long>)finalUpdateCounterIds) {
                            UpdateCounterCacheHandler.removeUpdateCounter(objId);
                        }
                    }
                });
            } catch (Exception e) {
                // If registering the handler fails, the error is only printed and the id is still
                // added to the list.
                e.printStackTrace();
            }
        }
        updateCounterIds.add(id);
    }
}
