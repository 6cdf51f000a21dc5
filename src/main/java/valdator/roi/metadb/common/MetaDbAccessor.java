/*
 * Reads and writes metaDb property values below a base path for the session controller looked up
 * by the identifier given to the constructor. Bulk reads and writes each open a MetaDbUtil in
 * try-with-resources, so it is closed on every exit. getValues reads with the same flag
 * getReadUtil passes. Listing and single-entry lookups go through MetaDbSuperCache, while
 * bundleExists asks the MetaDb instance directly.
 */
package valdator.roi.metadb.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.string.SerializableMap;
import valdator.roi.ejb.common.MetaDbSuperCache;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.metadb.util.MetaDbUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class MetaDbAccessor {

    /**
     * Duplicate keys collapse into one set element, and the order of the array is not kept.
     */
    public static Set<String> asSet(String[] keyArray) {
        return new HashSet<>(Arrays.asList(keyArray));
    }

    private SessionController sessionController;

    public MetaDbAccessor(String ident) {
        sessionController = SessionControllerAdmin.getSessionControllerAdmin(ident);
    }

    /**
     * Every requested key gets a map entry, with null passed to getString as the fallback, so the
     * result has exactly as many entries as the set.
     */
    public SerializableMap getValues(String basePath, Set<String> keys) {
        SerializableMap map = new SerializableMap();
        try (MetaDbUtil mdbu = new MetaDbUtil(sessionController, basePath, true);) {
            for (String key : keys) {
                map.put(key, mdbu.getString(key, null));
            }
        }
        return map;
    }

    public SerializableMap getValues(String basePath) {
        try (MetaDbUtil mdbu = new MetaDbUtil(sessionController, basePath, true);) {
            // Entry names are listed relative to basePath with an empty sub-path, then read by the
            // overload above through a second util while this one is still open.
            return getValues(basePath, new HashSet<String>(mdbu.listEntries("")));
        }
    }

    public boolean setValues(String basePath, SerializableMap values) {
        boolean success = true;
        // No third argument is passed, unlike the read paths, which pass true.
        try (MetaDbUtil mdbu = new MetaDbUtil(sessionController, basePath)) {
            for (String key : values.keySet()) {
                mdbu.setString(key, values.getString(key));
            }
            // One commit covers all keys. An exception from any setString skips the commit, and
            // the method returns false instead of throwing.
            mdbu.commit();
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    public MetaDbUtil getReadUtil(String basePath) {
        // The caller owns the returned util and must close it, as the methods above do with
        // try-with-resources.
        return new MetaDbUtil(sessionController, basePath, true);
    }

    public MetaDbUtil getWriteUtil(String basePath) {
        return new MetaDbUtil(sessionController, basePath, false);
    }

    public String[] listBundles(String basePath) {
        return MetaDbSuperCache.listSimplePropertyBundles(sessionController, basePath);
    }

    public String[] listEntries(String basePath) {
        return MetaDbSuperCache.listSimplePropertyEntries(sessionController, basePath);
    }

    /**
     * checks, if an entry or a bundle exists in metaDb
     *
     * @param basePath
     *            path to either be checked
     */
    public boolean bundleExists(String basePath) {
        MetaDb metaDbInstance = sessionController.getMetaDbInstance();
        String[] arr = metaDbInstance.listSimplePropertyBundle(basePath);
        // Null from the bundle listing means no bundle at that path, so the path is retried as an
        // entry, and only null from both counts as absent.
        if (arr == null) {
            arr = metaDbInstance.listSimplePropertyEntry(basePath);
        }
        return arr != null;
    }

    public String getEntry(String basePath, String key) {
        return MetaDbSuperCache.getSimplePropertyValue(sessionController, basePath + "/" + key);
    }

    public String getEntry(String basePath, String key, String _default) {
        String result = MetaDbSuperCache.getSimplePropertyValue(sessionController, basePath + "/" + key);
        // Only null falls back to the default, so an empty stored value is returned as it is.
        if (result == null) {
            result = _default;
        }
        return result;
    }
}
