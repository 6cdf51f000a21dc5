/*
 * Process-wide cache in front of MetaDb property lookups, with separate static maps for single
 * values, value arrays, bundle lists and entry lists. Every lookup first calls checkCache, which
 * replaces all four maps with empty ones once the deadline has passed, so any cached result lives
 * at most about 30 seconds. On a miss the session's MetaDb instance is asked. A null or failed
 * answer is stored as a NullValue marker, because ConcurrentHashMap rejects null values, so
 * repeated lookups of missing keys are also hits. Hits, misses and invalidations are counted in
 * the MetaDb statistic.
 */
package valdator.roi.ejb.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.statistic.MetaDbStatistic;
import valdator.commons.statistic.SystemStatistic;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MetaDbSuperCache {
    private static final SystemStatistic stat = MetaDbStatistic.getInstance();
    private static Map<String, Object> cacheEntry = new ConcurrentHashMap<String, Object>();
    private static Map<String, Object> cacheEntries = new ConcurrentHashMap<String, Object>();
    private static Map<String, Object> cacheEntryList = new ConcurrentHashMap<String, Object>();
    private static Map<String, Object> cacheBundleList = new ConcurrentHashMap<String, Object>();
    /**
     * Starting at 0 makes the first call reset the maps and set the first deadline.
     */
    private static long nextCheckTime = 0;

    /**
     * A call at time T that finds the deadline passed sets the new deadline to T+30000. Calls
     * before that time keep using the same maps.
     */
    private static void checkCache() {
        if (nextCheckTime < System.currentTimeMillis()) {
            cacheEntry = new ConcurrentHashMap<String, Object>();
            cacheEntries = new ConcurrentHashMap<String, Object>();
            cacheEntryList = new ConcurrentHashMap<String, Object>();
            cacheBundleList = new ConcurrentHashMap<String, Object>();
            nextCheckTime = System.currentTimeMillis() + 30000;
        }
    }

    /**
     * Only the single-value map is affected. Arrays, bundle lists and entry lists for the same key
     * stay cached until the next timed reset.
     */
    public static void invalidate(String key) {
        checkCache();
        cacheEntry.remove(key);
        stat.count("MetaDb super cache invalidations", 1);
    }

    public static String getSimplePropertyValue(SessionController sessionController, String key, String def) {
        String v = getSimplePropertyValue(sessionController, key);
        if (v != null) {
            return v;
        }
        return def;
    }

    /**
     * The raw value comes from the cached single-value lookup, but tryDecrypt runs again on every
     * call. def is returned only when no raw value exists; a decryption result is returned as it
     * comes back.
     */
    public static String getEncryptedPropertyValue(SessionController sessionController, String key, String def) {
        String v = getSimplePropertyValue(sessionController, key);
        if (v != null) {
            return new CryptKeyController().tryDecrypt(v, "metadb", sessionController);
        }
        return def;
    }

    public static String getEncryptedPropertyValue(SessionController sessionController, String key) {
        return getEncryptedPropertyValue(sessionController, key, null);
    }

    /**
     * Only the first element of the MetaDb answer is cached, and an empty array counts as absent.
     * An exception from MetaDb is ignored and cached as absent until the next reset.
     */
    public static String getSimplePropertyValue(SessionController sessionController, String key) {
        checkCache();
        Object o = cacheEntry.get(key);
        if (o != null) {
            stat.count("MetaDb super cache hits", 1);
            if (o instanceof NullValue) {
                return null;
            }
            return (String) o;
        } else {
            stat.count("MetaDb super cache misses", 1);
            String[] values = null;
            try {
                MetaDb metaDb = sessionController.getMetaDbInstance();
                values = metaDb.getSimplePropertyValue(key);
            } catch (Exception e) {
            }
            if (values != null && values.length > 0) {
                cacheEntry.put(key, values[0]);
                return values[0];
            } else {
                cacheEntry.put(key, new NullValue());
                return null;
            }
        }
    }

    /**
     * Uses the same MetaDb call as getSimplePropertyValue but its own map, so the same key can be
     * cached in both forms. Unlike the single-value lookup, an empty array is cached and returned
     * as it is; only null becomes NullValue.
     */
    public static String[] getSimplePropertyValues(SessionController sessionController, String key) {
        checkCache();
        Object o = cacheEntries.get(key);
        if (o != null) {
            stat.count("MetaDb super cache hits", 1);
            if (o instanceof NullValue) {
                return null;
            }
            return (String[]) o;
        } else {
            stat.count("MetaDb super cache misses", 1);
            String[] values = null;
            try {
                MetaDb metaDb = sessionController.getMetaDbInstance();
                values = metaDb.getSimplePropertyValue(key);
            } catch (Exception e) {
            }
            if (values != null) {
                cacheEntries.put(key, values);
                return values;
            } else {
                cacheEntries.put(key, new NullValue());
                return null;
            }
        }
    }

    public static String[] listSimplePropertyBundles(SessionController sessionController, String key) {
        checkCache();
        Object o = cacheBundleList.get(key);
        if (o != null) {
            stat.count("MetaDb super cache hits", 1);
            if (o instanceof NullValue) {
                return null;
            }
            return (String[]) o;
        } else {
            stat.count("MetaDb super cache misses", 1);
            String[] values = null;
            try {
                MetaDb metaDb = sessionController.getMetaDbInstance();
                values = metaDb.listSimplePropertyBundle(key);
            } catch (Exception e) {
            }
            if (values != null) {
                cacheBundleList.put(key, values);
                return values;
            } else {
                cacheBundleList.put(key, new NullValue());
                return null;
            }
        }
    }

    public static String[] listSimplePropertyEntries(SessionController sessionController, String key) {
        checkCache();
        Object o = cacheEntryList.get(key);
        if (o != null) {
            stat.count("MetaDb super cache hits", 1);
            if (o instanceof NullValue) {
                return null;
            }
            return (String[]) o;
        } else {
            stat.count("MetaDb super cache misses", 1);
            String[] values = null;
            try {
                MetaDb metaDb = sessionController.getMetaDbInstance();
                values = metaDb.listSimplePropertyEntry(key);
            } catch (Exception e) {
            }
            if (values != null) {
                cacheEntryList.put(key, values);
                return values;
            } else {
                cacheEntryList.put(key, new NullValue());
                return null;
            }
        }
    }

    /**
     * Yields true only when the stored value is "true", ignoring case. A missing key yields false.
     */
    public static boolean isTrue(SessionController sc, String path) {
        return Boolean.parseBoolean(getSimplePropertyValue(sc, path));
    }

    private static class NullValue {}

}
