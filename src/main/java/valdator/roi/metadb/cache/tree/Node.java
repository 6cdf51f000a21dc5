package valdator.roi.metadb.cache.tree;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.metadb.cache.Context;
import valdator.roi.metadb.cache.beans.NodeBean;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Class implementing a node in the MetaDB tree data structure.
 *
 */
public abstract class Node {

  /**
   * The type of object
   *
   */
  public enum Type {
    /** A bundle or group. */
    BUNDLE,

    /** An entry. */
    ENTRY
  }

  /** The context. */
  protected final Context context;

  /** The id, key for the context map. */
  private final Long id;

  /** This node's name. */
  private String name;

  /** The parents. */
  private final Set<Bundle> parents = new HashSet<>();

  /**
   * Constructor.
   *
   * @param context the related context
   * @param obj the related details as fetched from MetaDB
   * @throws Exception if something goes wrong
   */
  protected Node(Context context, GlobalObjectClientBean obj) throws Exception {
    this.context = context;
    this.id = obj.getId();
    this.name = obj.getName();
    // Registering in the context inside the constructor makes the node visible before a subclass
    // constructor finishes, which lets a child being built look up this node.
    context.put(this.id, this);
  }

  /**
   * Get the ID.
   *
   * @return the ID
   */
  protected Long getId() {
    return this.id;
  }

  /**
   * Get the name.
   *
   * @return the name
   */
  protected String getName() {
    return this.name;
  }

  /**
   * Get the bean representing this object, with non-redundant information filled. Everything except
   * for the sub-tree will be returned (id, name, value, ...).
   *
   * @return the details of this node
   */
  protected abstract NodeBean getBean();

  /**
   * Get the details of a child object in the sub-tree.
   *
   * @param tokenizer the path tokenizer, with the current path segment already processed
   * @return the details of the child, or null if there is none
   */
  public abstract NodeBean get(StringTokenizer tokenizer);

  /**
   * List the children in the sub-tree.
   *
   * @param tokenizer the path tokenizer, with the current path segment already processed
   * @param type of children to return, or null for all
   * @return the list gathered, or null if there is no valid sub-tree for the path
   */
  public abstract List<NodeBean> list(StringTokenizer tokenizer, Type type);

  /**
   * Force deletion. This removes the node from the context.
   */
  protected void delete() {
    this.context.remove(this.id);
  }

  /**
   * Update the details of this node. Currently this is only the name.
   *
   * @param obj the new details
   * @throws Exception if something goes wrong
   */
  public void update(GlobalObjectClientBean obj) throws Exception {
    String newName = obj.getName();
    // Names are compared exactly, so a change in case alone still triggers a rename.
    if (!newName.equals(this.name)) {
      for (Bundle parent : this.parents) {
        // Parents must rename the key before this.name changes, because renameChild needs the old
        // name.
        parent.renameChild(this, this.name, newName);
      }
      this.name = newName;
    }
  }

  /**
   * Add a child to this node.
   *
   * @param item the item to add as child
   * @throws Exception if something goes wrong
   */
  public abstract void addChild(GlobalObjectClientBean item) throws Exception;

  /**
   * Remove a child from this node.
   *
   * @param name the name of the child
   * @throws Exception if something goes wrong
   */
  public abstract void removeChild(String name) throws Exception;

  /**
   * Add a parent to this node.
   *
   * @param parent the new parent
   */
  protected void addedTo(Bundle parent) {
    this.parents.add(parent);
  }

  /**
   * Remove a parent from this node. Note, that this does not remove the connection from the
   * parent's side.
   *
   * @param parent the parent to remove
   */
  protected void removedFrom(Bundle parent) {
    this.parents.remove(parent);
  }
}
