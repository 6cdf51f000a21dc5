/*
 * In-memory node for one MetaDb property entry, holding its values as a string array plus an
 * encryption flag. It loads the stored value on construction when asked, and setImpl compares
 * values so that only real changes count. On commit it writes itself into its parent bundle's
 * client bean, choosing a data type code from the value's shape.
 */
package valdator.roi.metadb.util.cache;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyBundleObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyEntryObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.metadb.common.MetaDbUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Entry extends Node {

    /**
     * Single values longer than this many characters are stored with type code 4096.
     */
    private static final int CONTENT_LENGTH_THRESHOLD = 2048;

    /**
     * setImpl never stores null or an empty array here; it substitutes a one-element array holding
     * "".
     */
    protected String[] value;
    protected boolean encrypted;

    public Entry(
            final String path, final Bundle parent, final SessionController sessionController,
            final MetaDb metaDb, final MetaDbUtils metaDbUtils, final Map<String, Node> cache,
            final boolean initialize) {
        super(path, parent, sessionController, metaDb, metaDbUtils, cache);
        if (initialize) {
            initialize();
        }
    }

    private void initialize() {
        try {
            value = metaDb.getSimplePropertyValue(this.path);
        } catch (final Exception e) {
            throw new MetaDbException("Could not initialize MetaDb entry at " + this.path, e);
        }
    }

    /**
     * Marks the entry changed even when the flag already had this value.
     */
    protected void setEncrypted(final boolean encrypted) {
        setChanged(true);
        this.encrypted = encrypted;
    }

    @Override
    protected void commitImpl() {
        try {
            // Needs parent.clientBean, which the parent sets in its own commit before committing
            // its children. An existing item of another type is deleted and a new entry is created
            // in its place.
            GlobalObjectClientBean existing = parent.clientBean.getItem(name);
            if (existing != null && !(existing instanceof MetaDbPropertyEntryObjectClientBean)) {
                existing.delete();
                existing = null;
            }
            // Encrypted entries store only the first value, with type code 8192.
            if (encrypted) {
                createOrUpdate(parent.clientBean,
                        existing,
                        name,
                        8192L,
                        value[0]);
            } else if (value.length == 1) {
                final String saveValue = value[0];
                // Text with a line break, "||", "&&" or more than 2048 characters uses code 4096.
                // Other single values, including null, use code 1, and several values are stored
                // as an array with code 64. Example: "a||b" gives 4096.
                if (saveValue != null &&
                        (saveValue.length() > CONTENT_LENGTH_THRESHOLD || saveValue.contains("\n") ||
                                saveValue.contains("\r") || saveValue.contains("||") || saveValue.contains("&&"))) {
                    createOrUpdate(parent.clientBean,
                            existing,
                            name,
                            4096L,
                            saveValue);
                } else {
                    createOrUpdate(parent.clientBean,
                            existing,
                            name,
                            1L,
                            saveValue);
                }
            } else {
                createOrUpdate(parent.clientBean,
                        existing,
                        name,
                        64L,
                        value);
            }
        } catch (final Exception e) {
            throw new MetaDbException("Could not create MetaDb entry " + this.path, e);
        }
    }

    @Override
    protected void deleteImpl() {
        // An entry has no children to delete
    }

    @Override
    protected List<String> listImpl(final boolean bundles) {
        throw new IllegalArgumentException("Cannot list MetaDb entry " + this.path);
    }

    @Override
    protected String[] getImpl() {
        return value;
    }

    @Override
    protected boolean setImpl(String[] value) {
        // Example: setting null or new String[0] stores {""}; setting {""} again then returns
        // false.
        if (value == null || value.length <= 0) {
            value = new String[] { "" };
        }
        if (Arrays.equals(this.value, value)) {
            return false;
        }
        this.value = value;
        return true;
    }

    /**
     * Updates the existing entry bean when one is given, otherwise creates a new one under the
     * bundle bean.
     */
    private MetaDbPropertyEntryObjectClientBean createOrUpdate(
            final MetaDbPropertyBundleObjectClientBean bundle,
            final GlobalObjectClientBean existing, final String entryName, final long entryDataType,
            final Object data) throws Exception {
        if (existing != null) {
            return metaDbUtils.updateMetaDbPropertyEntryObjectClientBean(
                    bundle, (MetaDbPropertyEntryObjectClientBean) existing, entryName, entryDataType, data, true);
        } else {
            return metaDbUtils.createMetaDbPropertyEntryObjectClientBean(
                    bundle, null, entryName, entryDataType, data, true);
        }
    }

}
