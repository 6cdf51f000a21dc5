/*
 * In-memory node for a MetaDb property bundle, holding its child bundles and entries by name.
 * Constructed with initialize set, it eagerly loads the whole subtree beneath its path from
 * MetaDb, recursing through child constructors. createBundle and createEntry add missing nodes
 * along a path and mark the bundle they add to as changed. On commit a bundle first resolves or
 * creates its own client bean and then commits its children, which look themselves up in that
 * bean, so a parent's commit must run before its children's.
 */
package valdator.roi.metadb.util.cache;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyBundleObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.metadb.common.MetaDbUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Bundle extends Node {

    /**
     * Set during commitImpl; children read it from their parent when they commit, so it is only
     * valid after this bundle has committed.
     */
    protected MetaDbPropertyBundleObjectClientBean clientBean;
    /**
     * Keyed by the exact child name, while the shared cache map handed to every node does
     * case-insensitive lookup.
     */
    private final Map<String, Node> children = new HashMap<>();

    public Bundle(
            final String path, final Bundle parent, final SessionController sessionController,
            final MetaDb metaDb, final MetaDbUtils metaDbUtils, final Map<String, Node> cache,
            final boolean initialize) {
        super(path, parent, sessionController, metaDb, metaDbUtils, cache);
        if (initialize) {
            initialize();
        }
    }

    /**
     * Expects a full path starting with this bundle's path. Example: on "p/a",
     * createBundle("p/a/b/c") walks the relative part "b/c", creating or reusing "b" and then "c"
     * under it.
     */
    public Bundle createBundle(final String path) {
        if (!path.startsWith(this.path)) {
            throw new IllegalArgumentException("Cannot create path " + path + " inside " + this.path);
        }
        if (path.equals(this.path)) {
            return this;
        }
        return createBundleInternal(path.substring(this.path.length() + 1));
    }

    /**
     * Recurses on everything before the last slash first, so intermediate bundles exist before the
     * last segment is added.
     */
    private Bundle createBundleInternal(final String path) {
        final int i = path.lastIndexOf('/');
        if (i >= 0) {
            return createBundleInternal(path.substring(0, i)).addBundle(path.substring(i + 1));
        }
        return addBundle(path);
    }

    /**
     * Takes the same full path as createBundle; only a path with no slash at all is added directly
     * to this bundle.
     */
    public Entry createEntry(final String path) {
        final int i = path.lastIndexOf('/');
        if (i >= 0) {
            return createBundle(path.substring(0, i)).addEntry(path.substring(i + 1));
        }
        return addEntry(path);
    }

    /**
     * Reuses an existing child bundle. A missing child, or an entry with the same name, is
     * replaced by a new empty bundle that is not loaded from MetaDb, and this bundle is marked
     * changed.
     */
    private Bundle addBundle(final String name) {
        Bundle bundle = null;
        final Node child = children.get(name);
        if (child instanceof Bundle) {
            bundle = (Bundle) child;
        }
        if (bundle == null) {
            bundle = new Bundle(
                    this.path + "/" + name, this, sessionController, metaDb, metaDbUtils, cache,
                    false);
            children.put(name, bundle);
            setChanged(true);
        }
        return bundle;
    }

    /**
     * Mirrors addBundle: a bundle under the same name is replaced by a fresh, unloaded entry.
     */
    private Entry addEntry(final String name) {
        Entry entry = null;
        final Node child = children.get(name);
        if (child instanceof Entry) {
            entry = (Entry) child;
        }
        if (entry == null) {
            entry = new Entry(
                    this.path + "/" + name, this, sessionController, metaDb, metaDbUtils, cache,
                    false);
            children.put(name, entry);
            setChanged(true);
        }
        return entry;
    }

    /**
     * Any failure, including one from a nested child load, is rethrown as MetaDbException naming
     * this path. Null listings count as no children.
     */
    private void initialize() {
        try {
            final String prefix = this.path + "/";
            final String[] childBundles = metaDb.listSimplePropertyBundle(this.path);
            if (childBundles != null) {
                for (final String childBundle : childBundles) {
                    children.put(
                            childBundle,
                            new Bundle(
                                    prefix + childBundle, this, sessionController, metaDb, metaDbUtils, cache,
                                    true));
                }
            }
            final String[] childEntries = metaDb.listSimplePropertyEntry(this.path);
            if (childEntries != null) {
                for (final String childEntry : childEntries) {
                    children.put(
                            childEntry,
                            new Entry(
                                    prefix + childEntry, this, sessionController, metaDb, metaDbUtils, cache,
                                    true));
                }
            }
        } catch (final Exception e) {
            throw new MetaDbException("Could not initialize MetaDb bundle at " + this.path, e);
        }
    }

    @Override
    protected boolean hasDeletedChildren() {
        for (final Node child : children.values()) {
            if (child.isDeleted() || child.hasDeletedChildren()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void commitImpl() {
        try {
            if (parent != null) {
                // Reuses the parent's existing bundle bean of that name. A bean of another type
                // there is deleted before the path is created.
                final GlobalObjectClientBean existing = parent.clientBean.getItem(name);
                if (existing instanceof MetaDbPropertyBundleObjectClientBean) {
                    clientBean = (MetaDbPropertyBundleObjectClientBean) existing;
                } else {
                    if (existing != null) {
                        existing.delete();
                    }
                    create();
                }
            } else {
                create();
            }
        } catch (final Exception e) {
            throw new MetaDbException("Could not create MetaDb path " + this.path, e);
        }
        // Runs after clientBean is set, because each child's commit reads it.
        for (final Node child : children.values()) {
            child.commit();
        }
    }

    @Override
    protected void deleteImpl() {
        // Deleting a bundle deletes each child; entries have nothing further below them.
        for (final Node child : children.values()) {
            child.delete();
        }
    }

    @Override
    public List<String> listImpl(final boolean bundles) {
        final List<String> result = new ArrayList<>();
        for (final Node child : children.values()) {
            if (child.isDeleted()) {
                continue;
            }
            if (bundles && child instanceof Bundle) {
                result.add(child.name);
                continue;
            }
            if (!bundles && child instanceof Entry) {
                result.add(child.name);
            }
        }
        return result;
    }

    @Override
    protected String[] getImpl() {
        throw new IllegalArgumentException("Cannot get the value MetaDb bundle " + this.path);
    }

    @Override
    protected boolean setImpl(final String[] value) {
        throw new IllegalArgumentException("Cannot set the value MetaDb bundle " + this.path);
    }

    private void create() throws Exception {
        // Each path segment is created as a bundle: "p/a/b" gives three names and three bundle
        // class names.
        final String[] names = this.path.split("\\/");
        final String[] classNames = new String[names.length];
        Arrays.fill(classNames, MetaDbPropertyBundleObjectClientBean.CLASS_NAME);
        clientBean = (MetaDbPropertyBundleObjectClientBean) metaDbUtils.createMetaDbPath(names, classNames);
    }

}
