/*
 * Typed access to a path-keyed MetaDb property tree through a MetaDbCache obtained for one prefix.
 * Reads go straight to the cache and convert its string values to booleans, ints, longs or arrays,
 * falling back to defaults. Every write first passes the read-only guard and only changes the
 * cache in memory until commit() pushes the tree to the store inside a Transaction. close() hands
 * the cache back, so instances suit try-with-resources.
 */
package valdator.roi.metadb.util;

import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.metadb.util.cache.MetaDbCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MetaDbUtil implements AutoCloseable {

    /**
     * Shared per prefix within a thread transaction, so several MetaDbUtil instances on the same
     * prefix can see each other's uncommitted changes.
     */
    private final MetaDbCache cache;
    /**
     * Set once from the constructor and checked by every mutator; MetaDbCache performs no such
     * check itself.
     */
    private final boolean readRestricted;

    public MetaDbUtil(final SessionController sessionController, final String prefix) {
        this(sessionController, prefix, false);
    }

    public MetaDbUtil(final SessionController sessionController, final String prefix, final boolean readOnly) {
        cache = MetaDbCache.getInstance(sessionController, prefix, readOnly);
        readRestricted = readOnly;
    }

    @Override
    public void finalize() {
        close();
    }

    @Override
    public void close() {
        cache.close();
    }

    /**
     * Throws before touching the cache when read-only. t.commit() is reached only if
     * cache.commit() returns normally, and try-with-resources closes the Transaction in both
     * cases.
     */
    public void commit() {
        if (readRestricted) {
            throw new IllegalStateException("commit() invoked on a read-only MetaDb cache");
        }
        try (final Transaction t = new Transaction()) {
            cache.commit();
            t.commit();
        }
    }

    /**
     * Guard called at the start of each mutator; it throws rather than returning a flag.
     */
    private void write() {
        if (readRestricted) {
            throw new IllegalStateException("Tried to write into a read-only MetaDb cache");
        }
    }

    public String getString(final String path) {
        return cache.get(path);
    }

    /**
     * Only a missing value (null) gets the default; an empty string is returned as is.
     */
    public String getString(final String path, final String defaultValue) {
        final String value = cache.get(path);
        if (value == null) {
            return defaultValue;
        }
        return value;
    }

    public void setString(final String path, final String value) {
        write();
        cache.set(path, value);
    }

    public void encrypt(final String path) {
        write();
        cache.encrypt(path);
    }

    public String decryptString(final String str) {
        return cache.decryptString(str);
    }

    /**
     * Never returns null: an absent path yields a zero-length array.
     */
    public String[] getStringArray(final String path) {
        final String[] result = cache.getArray(path);
        if (result == null) {
            return new String[0];
        }
        return result;
    }

    public void setStringArray(final String path, final String[] value) {
        write();
        cache.set(path, value);
    }

    public void setStringArray(final String path, final List<String> value) {
        write();
        // Copies the list into an array of its own size before storing.
        cache.set(path, value.toArray(new String[value.size()]));
    }

    /**
     * A missing value gives the default; any present text other than "true" in any letter case,
     * including "", parses to false.
     */
    public boolean getBoolean(final String path, final boolean defaultValue) {
        final String value = cache.get(path);
        if (value == null) {
            return defaultValue;
        }
        return Boolean.parseBoolean(value);
    }

    public void setBoolean(final String path, final boolean value) {
        write();
        cache.set(path, Boolean.toString(value));
    }

    /**
     * Null or empty text gives the default; other non-numeric text such as "12a" throws
     * NumberFormatException.
     */
    public int getInt(final String path, final int defaultValue) {
        final String value = cache.get(path);
        if (value == null || value.isEmpty()) {
            return defaultValue;
        }
        return Integer.parseInt(value);
    }

    public void setInt(final String path, final int value) {
        write();
        cache.set(path, Integer.toString(value));
    }

    public long getLong(final String path, final long defaultValue) {
        final String value = cache.get(path);
        if (value == null || value.isEmpty()) {
            return defaultValue;
        }
        return Long.parseLong(value);
    }

    public void setLong(final String path, final long value) {
        write();
        cache.set(path, Long.toString(value));
    }

    /**
     * A path that does not exist yet is created as an empty bundle in memory by the cache before
     * it is listed.
     */
    public List<String> listBundles(final String path) {
        return cache.list(path, true);
    }

    /**
     * Sorts names as plain strings, so the order follows zero-padded numeric prefixes: "010 b"
     * precedes "100 a", but an unpadded "9 x" would come after "10 y". Any name not in
     * OrderedName's format makes the whole call throw IllegalArgumentException.
     */
    public List<OrderedName> listOrderedBundles(final String path) {
        final List<String> bundleNames = listBundles(path);
        Collections.sort(bundleNames);
        final List<OrderedName> result = new ArrayList<>(bundleNames.size());
        for (final String bundleName : bundleNames) {
            result.add(new OrderedName(bundleName));
        }
        return result;
    }

    public List<String> listEntries(final String path) {
        return cache.list(path, false);
    }

    public boolean isEntry(final String path) {
        return cache.isEntry(path);
    }

    public boolean isBundle(final String path) {
        return cache.isBundle(path);
    }

    /**
     * The cache ignores paths with no node.
     */
    public void delete(final String path) {
        write();
        cache.delete(path);
    }

}
