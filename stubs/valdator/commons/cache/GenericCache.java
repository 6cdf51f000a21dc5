package valdator.commons.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import valdator.commons.cron.SystemTimer;
import valdator.commons.logging.Log;
import valdator.commons.utils.AccessOrderHashEntry;

/**
 * Stands in for the maker's commons library (valdator.commons.cache.GenericCache): named in-memory caches
 * of the JVM. getInstance(name, maxItems, purgeInterval ms, lifeTime ms) gives the cache of that name,
 * made on first use. An entry lives lifeTime ms after it was put; the purge (every purgeInterval ms)
 * removes expired entries and, beyond maxItems, the least recently used ones. A
 * {@link CacheRemoveCallback} may keep an entry. An emptied cache that is invalidated leaves the registry.
 */
public class GenericCache {

	/** logs every hit and miss when set */
	public static boolean doLog = false;

	private static final Map<Object, GenericCache> instances = new ConcurrentHashMap<>();
	private static SystemTimer purgeTimer;

	private final Object name;
	private int maxItems;
	private final long purgeInterval;
	private final long lifeTime;
	private final LinkedHashMap<Object, AccessOrderHashEntry> entries = new LinkedHashMap<>(16, 0.75f, true);
	private CacheRemoveCallback cacheRemoveCallback;
	private boolean suspended;
	private long lastPurge = System.currentTimeMillis();

	private GenericCache(Object name, int maxItems, long purgeInterval, long lifeTime) {
		this.name = name;
		this.maxItems = maxItems < 0 ? Integer.MAX_VALUE : maxItems;
		this.purgeInterval = purgeInterval;
		this.lifeTime = lifeTime;
	}

	public static GenericCache getInstance(Object name, int maxItems, int purgeInterval, long lifeTime) {
		GenericCache gc = instances.computeIfAbsent(name, n -> new GenericCache(n, maxItems, purgeInterval, lifeTime));
		startPurge();
		return gc;
	}

	/**
	 * The cache of that name, made with no maximum, a purge each minute and ten minutes of life.
	 */
	public static GenericCache getInstance(Object name) {
		return getInstance(name, Integer.MAX_VALUE, 60 * 1000, 10 * 60 * 1000L);
	}

	public static void logGC(String message, Throwable t) {
		if (t == null) Log.info("GenericCache: " + message);
		else Log.info("GenericCache: " + message, t);
	}

	public synchronized Object get(Object key) {
		AccessOrderHashEntry entry = entries.get(key);
		if (entry != null && cacheRemoveCallback == null && isExpired(entry, System.currentTimeMillis())) {
			entries.remove(key);
			entry = null;
		}
		if (doLog) logGC((entry == null ? "miss " : "hit ") + name + ": " + key, null);
		return entry == null ? null : entry.getStoredObject();
	}

	public synchronized boolean contains(Object key) {
		AccessOrderHashEntry entry = entries.get(key);
		return entry != null && (cacheRemoveCallback != null || !isExpired(entry, System.currentTimeMillis()));
	}

	public synchronized void put(Object key, Object value) {
		entries.put(key, new AccessOrderHashEntry(key, value));
		if (!suspended && entries.size() > maxItems) {
			shrink(false);
		}
	}

	public synchronized void remove(Object key) {
		entries.remove(key);
	}

	public synchronized int size() {
		return entries.size();
	}

	public int count() {
		return size();
	}

	public synchronized void setMaxItems(int maxItems) {
		this.maxItems = maxItems < 0 ? Integer.MAX_VALUE : maxItems;
	}

	/**
	 * Empties the cache and takes it out of the registry.
	 */
	public synchronized void invalidateCache() {
		entries.clear();
		instances.remove(name, this);
	}

	/**
	 * No entry is dropped on its own until resumeCache().
	 */
	public synchronized void suspendCache() {
		suspended = true;
	}

	public synchronized void resumeCache() {
		suspended = false;
	}

	/**
	 * The entries (AccessOrderHashEntry), least recently used first, as they are now.
	 */
	public synchronized Enumeration<AccessOrderHashEntry> getCacheEntries() {
		return Collections.enumeration(new ArrayList<>(entries.values()));
	}

	public synchronized CacheRemoveCallback getCacheRemoveCallback() {
		return cacheRemoveCallback;
	}

	public synchronized void setCacheRemoveCallback(CacheRemoveCallback cacheRemoveCallback) {
		this.cacheRemoveCallback = cacheRemoveCallback;
	}

	private boolean isExpired(AccessOrderHashEntry entry, long now) {
		return lifeTime > 0 && now - entry.getStoreTime() > lifeTime;
	}

	/**
	 * Asks the callback; without one the entry goes.
	 */
	private boolean mayRemove(AccessOrderHashEntry entry, boolean byTimer, boolean bySize) {
		if (cacheRemoveCallback == null) return true;
		try {
			return cacheRemoveCallback.removeFromCacheCallback(entry.getKey(), entry.getStoredObject(), byTimer, bySize);
		} catch (Exception e) {
			Log.warning(e);
			return false;
		}
	}

	private void shrink(boolean byTimer) {
		int excess = entries.size() - maxItems;
		for (Iterator<AccessOrderHashEntry> it = entries.values().iterator(); excess > 0 && it.hasNext();) {
			AccessOrderHashEntry entry = it.next();
			if (mayRemove(entry, byTimer, true)) {
				it.remove();
				excess--;
			}
		}
	}

	private synchronized void purge(long now) {
		if (suspended || now - lastPurge < purgeInterval) return;
		lastPurge = now;
		List<AccessOrderHashEntry> expired = new ArrayList<>();
		for (AccessOrderHashEntry entry : entries.values()) {
			if (isExpired(entry, now)) expired.add(entry);
		}
		for (AccessOrderHashEntry entry : expired) {
			if (mayRemove(entry, true, false)) entries.remove(entry.getKey());
		}
		if (entries.size() > maxItems) shrink(true);
	}

	private static synchronized void startPurge() {
		if (purgeTimer != null) return;
		purgeTimer = SystemTimer.ofPeriod(1000L).name("GenericCachePurge").call(() -> {
			long now = System.currentTimeMillis();
			for (GenericCache gc : instances.values()) {
				gc.purge(now);
			}
		});
	}
}
