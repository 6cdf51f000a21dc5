/*
 * Keeps an in-memory node of a slash-separated property tree and writes its pending changes to
 * MetaDb. Each node registers itself under its path in a shared cache map and links to its parent
 * Bundle. set and delete only record state in memory. commit then either deletes the backing
 * object or hands off to the subclass's commitImpl. The changed and deleted flags propagate up the
 * parent chain so that ancestors see work below them.
 */
package valdator.roi.metadb.util.cache;

import valdator.agceptit.metadb.client.beans.PropertyElementBean;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.metadb.common.MetaDbUtils;

import java.util.List;
import java.util.Map;

public abstract class Node
{

    protected final String path;

    protected final String name;

    protected final Bundle parent;

    /**
     * Set only through setChanged, which also copies the value to every ancestor.
     */
    private boolean changed;

    private boolean deleted;

    protected SessionController sessionController;

    protected MetaDb metaDb;

    protected MetaDbUtils metaDbUtils;

    protected Map<String, Node> cache;

    public Node(String path, Bundle parent, SessionController sessionController, MetaDb metaDb, MetaDbUtils metaDbUtils, Map<String, Node> cache)
    {
        this.path = path;
        // The name is the last path segment: "a/b/c" gives "c", and a path with no slash is its
        // own name.
        int i = path.lastIndexOf('/');
        if (i >= 0)
        {
            name = path.substring(i + 1);
        }
        else
        {
            name = path;
        }
        this.parent = parent;
        this.sessionController = sessionController;
        this.metaDb = metaDb;
        this.metaDbUtils = metaDbUtils;
        this.cache = cache;
        // Putting the node into the map during construction means any later node with the same
        // path replaces this entry.
        cache.put(path, this);
    }

    public void commit()
    {
        // Deletion takes precedence, so a node that is both deleted and changed is deleted without
        // calling commitImpl.
        if (deleted)
        {
            try
            {
                // A node with a parent deletes its parent's item found by name. A root node
                // instead looks up the MetaDb property at its full path, reconnects the session
                // and deletes the object with that numeric id.
                if (parent != null)
                {
                    GlobalObjectClientBean existing = parent.clientBean.getItem(name);
                    if (existing != null)
                    {
                        existing.delete();
                    }
                }
                else
                {
                    PropertyElementBean propertyBean = metaDb.getProperty(path);
                    if (propertyBean != null)
                    {
                        String id = propertyBean.getId();
                        if (id != null)
                        {
                            sessionController.reconnectIfNeeded();
                            sessionController.getGlobalObjectById(Long.parseLong(id)).delete();
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // Any failure is wrapped, including a non-numeric id rejected by Long.parseLong.
                throw new MetaDbException("Could not delete MetaDb property at " + path, e);
            }
        }
        else if (changed || hasDeletedChildren())
        {
            commitImpl();
        }
    }

    public List<String> list(boolean bundles)
    {
        return listImpl(bundles);
    }

    public void delete()
    {
        // Only this node is flagged as deleted, unlike setDeleted, which walks up to the
        // ancestors.
        deleted = true;
        deleteImpl();
    }

    public String[] get()
    {
        if (deleted)
        {
            return null;
        }
        return getImpl();
    }

    public void set(String[] value)
    {
        // Changed is set only when setImpl reports a change, but the deleted flag is cleared on
        // this node and every ancestor regardless. Setting a value therefore revives a deleted
        // node.
        if (setImpl(value))
        {
            setChanged(true);
        }
        setDeleted(false);
    }

    protected void setChanged(boolean changed)
    {
        // Setting changed on "a/b/c" also marks "a/b" and "a".
        Node current = this;
        while (current != null)
        {
            current.changed = changed;
            current = current.parent;
        }
    }

    protected void setDeleted(boolean deleted)
    {
        Node current = this;
        while (current != null)
        {
            current.deleted = deleted;
            current = current.parent;
        }
    }

    protected boolean hasDeletedChildren()
    {
        return false;
    }

    public Bundle getParent()
    {
        return parent;
    }

    public boolean isDeleted()
    {
        return deleted;
    }

    protected abstract void commitImpl();

    protected abstract void deleteImpl();

    protected abstract List<String> listImpl(boolean bundles);

    protected abstract String[] getImpl();

    protected abstract boolean setImpl(String[] value);

}
