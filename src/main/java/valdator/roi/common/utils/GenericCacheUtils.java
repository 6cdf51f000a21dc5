package valdator.roi.common.utils;

import valdator.commons.cache.GenericCache;
import valdator.roi.ejb.common.SessionController;

/**
 * Access to the named caches of the server; a cache is created on first use with the given size
 * and times.
 */
public class GenericCacheUtils {

	private final SessionController sessionController;

	public GenericCacheUtils(SessionController sessionController) {
		this.sessionController = sessionController;
	}

	/**
	 * Gives the cache of the module with the given name, created by the named owner if it does
	 * not exist yet.
	 */
	public GenericCache getGenericCache(String module, String owner, String cacheName, int maxItems, int purgeInterval, long lifeTime) {
		// Caches are keyed by module and name. Size and times apply when the cache is created; the
		// owner appears only in the log line.
		GenericCache gc = GenericCache.getInstance(module + "/" + cacheName, maxItems, purgeInterval, lifeTime);
		if (GenericCache.doLog) {
			GenericCache.logGC("cache " + module + "/" + cacheName + " for " + owner, null);
		}
		return gc;
	}
}
