/*
 * Caches one derived value per content id and treats an entry as valid only while its stored
 * timestamp equals the content's last modification date. Each thread keeps its own set of ids it
 * has read or written. Callers are expected to run preparePurge first, then the get and put calls
 * for one pass, then purge. Purge then drops every entry that this thread did not touch during
 * that pass.
 */
package valdator.roi.scripting;

import valdator.commons.utils.TimestampedHolder;
import valdator.roi.ejb.common.ContentInterface;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Cache<T> implements Iterable<T> {

    public interface Producer<T> {
        T produce() throws Exception;
    }

    /**
     * Keyed by content id. Each holder pairs the produced value with the modification date it was
     * produced from.
     */
    private final Map<Long, TimestampedHolder<T>> cache = new ConcurrentHashMap<Long, TimestampedHolder<T>>();

    /**
     * Per-thread record of the ids touched since the last preparePurge. It starts empty for each
     * new thread.
     */
    private final ThreadLocal<Set<Long>> accessSet = new ThreadLocal<Set<Long>>() {
        @Override
        protected Set<Long> initialValue() {
            return new HashSet<>();
        }
    };

    /**
     * Returns null on a miss or a stale entry, so the caller can then put a fresh value. Example:
     * an entry stored at date D1 for content now modified at D2 is treated as a miss, and the
     * stale entry stays in the map until it is replaced or purged.
     */
    public T get(ContentInterface ci) throws Exception {
        final Long id = ci.getId();
        final TimestampedHolder<T> cacheEntry = cache.get(id);
        if (cacheEntry != null && cacheEntry.timestamp.equals(ci.getLastContentModifyDate())) {
            accessSet.get().add(id);
            return cacheEntry.value;
        }
        return null;
    }

    public T put(ContentInterface ci, Producer<T> producer) throws Exception {
        final Long id = ci.getId();
        final Date timestamp = ci.getLastContentModifyDate();
        // The producer runs before anything is stored, so if it throws, the cache and the access
        // set stay unchanged.
        final T value = producer.produce();
        cache.put(id, new TimestampedHolder<T>(timestamp, value));
        accessSet.get().add(id);
        return value;
    }

    public void preparePurge() {
        accessSet.get().clear();
    }

    public void purge() {
        final Set<Long> myAccessSet = accessSet.get();
        // Only other purges take this lock; get and put do not.
        synchronized (cache) {
            final Iterator<Long> iter = cache.keySet().iterator();
            while (iter.hasNext()) {
                final Long id = iter.next();
                if (!myAccessSet.contains(id)) {
                    iter.remove();
                }
            }
        }
    }

    /**
     * Iterates the cached values regardless of their timestamps. remove deletes the underlying map
     * entry.
     */
    private class CacheIterator implements Iterator<T> {

        private final Iterator<TimestampedHolder<T>> innerIterator;

        protected CacheIterator() {
            innerIterator = cache.values().iterator();
        }

        @Override
        public boolean hasNext() {
            return innerIterator.hasNext();
        }

        @Override
        public T next() {
            return innerIterator.next().value;
        }

        @Override
        public void remove() {
            innerIterator.remove();
        }

    }

    public Iterator<T> iterator() {
        return new CacheIterator();
    }
}
