/*
 * Loads the MetaDb tree under one path prefix into Bundle and Entry nodes, serves reads and writes
 * from memory, and commits changes back through the root bundle. While a transaction is active,
 * getInstance keeps one cache per lower-cased prefix for each thread and removes it after commit
 * or rollback; otherwise each call builds a standalone cache. A cache holds path locks from
 * construction until it is removed or closed. Public paths are relative to the prefix and pass
 * through normalize before lookup in the shared case-insensitive node map.
 */
package valdator.roi.metadb.util.cache;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.commons.logging.Log;
import valdator.commons.utils.CaseInsensitiveHashMap;
import valdator.commons.utils.LockHandle;
import valdator.commons.utils.LockMaster;
import valdator.roi.ejb.client.beans.MetaDbPropertyBundleObjectClientBean;
import valdator.roi.ejb.common.CryptKeyController;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.metadb.common.MetaDbUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public class MetaDbCache {

    private final SessionController sessionController;
    private final String prefix;
    private final boolean readOnly;
    /**
     * Lower-cased prefix used in the thread map, or null for a cache made outside a transaction;
     * close() tells the two cases apart by it.
     */
    private final String key;

    private final MetaDb metaDb;
    private final MetaDbUtils metaDbUtils;
    private final Bundle root;

    /**
     * Shared with every node; lookups by path ignore letter case.
     */
    private final Map<String, Node> cache = new CaseInsensitiveHashMap();
    private final PathLock lock;

    /**
     * Set by each mutator and cleared by commit; it decides whether close() drops a
     * transaction-bound cache.
     */
    private boolean hasChanges;

    /**
     * Each thread gets its own map, so caches are never shared across threads.
     */
    private static ThreadLocal<Map<String, MetaDbCache>> threadCaches = new ThreadLocal<Map<String, MetaDbCache>>() {

        @Override
        protected Map<String, MetaDbCache> initialValue() {
            return new HashMap<>();
        }

    };

    /**
     * Locks are taken before anything is read. The prefix bundle path is created in MetaDb and the
     * subtree loaded inside one Transaction. If either step throws, the finally block releases the
     * locks, since nothing else holds this cache yet.
     */
    private MetaDbCache(
            final SessionController sessionController, final String prefix, final boolean readOnly, final String key) {
        this.sessionController = sessionController;
        this.prefix = prefix;
        this.readOnly = readOnly;
        this.key = key;
        try {
            this.metaDb = sessionController.getMetaDbInstance();
        } catch (final Exception e) {
            throw new MetaDbException("Could not initialize MetaDb", e);
        }
        this.metaDbUtils = new MetaDbUtils(sessionController);
        lock = new PathLock(prefix, readOnly);
        boolean initialized = false;
        try {
            try (final Transaction t = new Transaction()) {
                createBundle(normalize(""));
                this.root = initializeCache(normalize(""));
                t.commit();
                initialized = true;
            }
        } finally {
            if (!initialized) {
                lock.close();
            }
        }
    }

    /**
     * Example: "a/B/" is cleaned to "a/B" and keyed as "a/b". Only writable requests run the
     * compatibility check, so a read-only request returns whatever cache already exists for its
     * key. A new cache's removal is registered for both commit and rollback under a name built
     * from its key.
     */
    public static MetaDbCache getInstance(
            final SessionController sessionController, String prefix, final boolean readOnly) {
        prefix = cleanup(prefix);
        final RoiTransactionHandler rth = RoiTransactionHandler.getThreadTransaction();
        if (rth != null) {
            final String key = prefix.toLowerCase();
            final Map<String, MetaDbCache> caches = threadCaches.get();
            if (!readOnly) {
                checkIncompatible(caches, key);
            }
            MetaDbCache cache = caches.get(key);
            if (cache == null) {
                final MetaDbCache newCache = cache = new MetaDbCache(sessionController, prefix, readOnly, key);
                caches.put(key, newCache);
                final RoiTransactionHandler.Handler removeHandler = () -> newCache.remove();
                rth.afterCommit("MetaDbCache_" + key, removeHandler);
                rth.afterRollback("MetaDbCache_" + key, removeHandler);
            }
            return cache;
        }
        return new MetaDbCache(sessionController, prefix, readOnly, null);
    }

    /**
     * Example: writing "a/b" drops an existing "a" or "a/b/c" cache, and any cache when either key
     * is empty, but keeps "ab". Matches are collected first because remove() edits the map being
     * iterated.
     */
    private static void checkIncompatible(final Map<String, MetaDbCache> caches, final String key) {
        final Set<MetaDbCache> toRemove = new HashSet<>();
        for (final Map.Entry<String, MetaDbCache> entry : caches.entrySet()) {
            final String otherKey = entry.getKey();
            if (key.equals(otherKey)) {
                final MetaDbCache other = entry.getValue();
                if (other.readOnly) {
                    Log.info(
                            "Cannot upgrade from read-only to read-write in the same transaction - use a read-write MetaDbUtil: " + key,
                            new Throwable());
                    toRemove.add(other);
                }
            } else if (key.isEmpty() || otherKey.isEmpty() || otherKey.startsWith(key + "/") || key.startsWith(otherKey + "/")) {
                Log.info(
                        "Incompatible MetaDb paths used in same transaction - the shorter one should be chosen and used in both cases: " +
                                otherKey + ", " + key,
                        new Throwable());
                toRemove.add(entry.getValue());
            }
        }
        for (final MetaDbCache incompatible : toRemove) {
            incompatible.remove();
        }
    }

    /**
     * Takes locks from the root down: for prefix "a/b" the paths are "/", "/a" and "/a/b". A
     * writable cache requests "/a/b" with true and the others with false, while a read-only cache
     * requests all three with false.
     */
    private static class PathLock implements AutoCloseable {

        private static LockMaster<String> locks = new LockMaster<>();

        private final List<LockHandle> locked = new ArrayList<>();

        private final List<String> readPaths;
        private final String writePath;

        public PathLock(final String path, final boolean readOnly) {
            final String[] segments = path.split("\\/");
            readPaths = new ArrayList<>(segments.length + 1);
            readPaths.add("/");
            final StringBuilder pathBuilder = new StringBuilder();
            for (String segment : segments) {
                // Empty segments, as from a leading slash or "a//b", add no path.
                if (segment != null) {
                    segment = segment.trim();
                    if (segment.length() > 0) {
                        pathBuilder.append("/");
                        pathBuilder.append(segment);
                        readPaths.add(pathBuilder.toString());
                    }
                }
            }
            if (readOnly) {
                writePath = null;
            } else {
                writePath = readPaths.remove(readPaths.size() - 1);
            }
            // On interruption the locks already taken are released before the exception is wrapped
            // and rethrown.
            try {
                for (final String readPath : readPaths) {
                    locked.add(locks.lock(readPath, false));
                }
                if (writePath != null) {
                    locked.add(locks.lock(writePath, true));
                }
            } catch (InterruptedException e) {
                close();
                throw new RuntimeException(e);
            }
        }

        @Override
        public void close() {
            // Releases in the reverse order of acquisition.
            final ListIterator<LockHandle> iter = locked.listIterator(locked.size());
            while (iter.hasPrevious()) {
                iter.previous().close();
            }
        }

    }

    private void createBundle(final String path) {
        final String[] names = path.split("\\/");
        final String[] classNames = new String[names.length];
        Arrays.fill(classNames, MetaDbPropertyBundleObjectClientBean.CLASS_NAME);
        try {
            metaDbUtils.createMetaDbPath(names, classNames);
        } catch (final Exception e) {
            throw new MetaDbException("Could not create MetaDb path " + path, e);
        }
    }

    /**
     * Returns a bundle already in the map for this path, otherwise loads the full subtree from
     * MetaDb.
     */
    private Bundle initializeCache(final String path) {
        final Bundle bundle = (Bundle) cache.get(path);
        if (bundle != null) {
            return bundle;
        }
        return new Bundle(path, null, sessionController, metaDb, metaDbUtils, cache, true);
    }

    private void change() {
        hasChanges = true;
    }

    /**
     * Map.remove(key, this) succeeds only while this exact cache is registered, so locks are
     * released here at most once and never for a cache that has been replaced.
     */
    private void remove() {
        if (threadCaches.get().remove(key, this)) {
            lock.close();
        }
    }

    /**
     * A standalone cache releases its locks. A transaction-bound cache is dropped only when it has
     * uncommitted changes; otherwise it stays for reuse until the transaction's commit or rollback
     * handler removes it.
     */
    public void close() {
        if (key == null) {
            lock.close();
        } else if (hasChanges) {
            remove();
        }
    }

    public void commit() {
        root.commit();
        hasChanges = false;
    }

    /**
     * A deleted node at the path, or no node, is recreated as a bundle through the root, while a
     * live entry there throws. Listing a missing path therefore creates it in memory.
     */
    private Bundle getBundle(final String path) {
        final String normalized = normalize(path);
        final Node node = cache.get(normalized);
        if (node instanceof Bundle) {
            return (Bundle) node;
        }
        if (node == null || node.isDeleted()) {
            return root.createBundle(normalized);
        }
        throw new IllegalArgumentException("A non-bundle node already exists at this path: " + normalized);
    }

    public boolean isEntry(final String path) {
        return (getNode(path) instanceof Entry);
    }

    public boolean isBundle(final String path) {
        return (getNode(path) instanceof Bundle);
    }

    private Node getNode(final String path) {
        final String normalized = normalize(path);
        return cache.get(normalized);
    }

    private Entry getEntry(final String path) {
        final String normalized = normalize(path);
        final Node node = cache.get(normalized);
        if (node instanceof Entry) {
            return (Entry) node;
        }
        if (node == null || node.isDeleted()) {
            return root.createEntry(normalized);
        }
        throw new IllegalArgumentException("A non-entry node already exists at this path: " + normalized);
    }

    public List<String> list(final String path, final boolean bundles) {
        return getBundle(path).list(bundles);
    }

    public void delete(final String path) {
        final Node node = getNode(path);
        if (node != null) {
            node.delete();
        }
    }

    /**
     * Returns the first value, or null when the node is missing or holds no values.
     */
    public String get(final String path) {
        final String[] result = getArray(path);
        if (result != null && result.length > 0) {
            return result[0];
        }
        return null;
    }

    public String[] getArray(final String path) {
        final Node node = getNode(path);
        if (node == null) {
            return null;
        }
        return node.get();
    }

    /**
     * A null value is stored as an empty array, which the entry turns into {""}, so get()
     * afterwards returns "" rather than null.
     */
    public void set(final String path, final String value) {
        change();
        if (value == null) {
            set(path, new String[0]);
        } else {
            set(path, new String[] { value });
        }
    }

    public void set(final String path, final String[] value) {
        change();
        getEntry(path).set(value);
    }

    public void encrypt(final String path) {
        change();
        getEntry(path).setEncrypted(true);
    }

    public String decryptString(final String str) {
        return new CryptKeyController().tryDecrypt(str, "metadb", sessionController);
    }

    /**
     * Example: prefix "p" with path "" gives "p", and with path "x/" gives "p/x".
     */
    private String normalize(final String path) {
        return cleanup(prefix + "/" + path);
    }

    private static String cleanup(String path) {
        // String.replace makes a single pass: "a//b" becomes "a/b", but "a///b" becomes "a//b".
        path = path.replace("//", "/");
        // Strips every trailing slash, not just one.
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

}
