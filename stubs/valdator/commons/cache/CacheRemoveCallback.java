package valdator.commons.cache;

/**
 * Stands in for the maker's commons library (valdator.commons.cache.CacheRemoveCallback): asked before a
 * {@link GenericCache} drops an entry on its own; false keeps the entry. byTimer: the periodic purge
 * removes it; bySize: the cache holds more than its maximum.
 */
public interface CacheRemoveCallback {

	boolean removeFromCacheCallback(Object key, Object object, boolean byTimer, boolean bySize) throws Exception;
}
