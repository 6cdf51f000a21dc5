package valdator.roi.metadb.cache.tree;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyBundleObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyEntryObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyGroupObjectClientBean;
import valdator.roi.metadb.cache.Context;
import valdator.roi.metadb.cache.beans.BundleBean;
import valdator.roi.metadb.cache.beans.NodeBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Class implementing a tree element representing a MetaDB PropertyBundle.
 *
 */
public class Bundle extends Node {

  /** The children. */
  private final Map<String, Node> children = new HashMap<>();

  /** The children of type group. */
  private final Set<Group> groups = new HashSet<>();

  /**
   * Constructor.
   *
   * @param context the related context
   * @param obj the related details as fetched from MetaDB
   * @throws Exception if something goes wrong
   */
  public Bundle(Context context, GlobalObjectClientBean obj) throws Exception {
    super(context, obj);
    // Bundle and Group both need a folder bean to read their items.
    if (!(obj instanceof FolderObjectClientBean)) {
      throw new IllegalArgumentException("Bundle expected");
    }
    FolderObjectClientBean folder = (FolderObjectClientBean) obj;
    // The constructor registers this node in the context before children are added, so a child
    // that refers back to it finds it there.
    GlobalObjectClientBean[] items = folder.getItems();
    if (items == null) {
      return;
    }
    for (GlobalObjectClientBean item : items) {
      addChild(item);
    }
  }

  @Override
  protected BundleBean getBean() {
    BundleBean bean = new BundleBean();
    bean.setId(getId());
    bean.setName(getName());
    return bean;
  }

  @Override
  public NodeBean get(StringTokenizer tokenizer) {
    if (tokenizer.hasMoreTokens()) {
      // Path segments are expected in lower case, the form used for the child keys.
      Node child = findChild(tokenizer.nextToken());
      if (child == null) {
        return null;
      }
      return child.get(tokenizer);
    }
    return getBean();
  }

  @Override
  public List<NodeBean> list(StringTokenizer tokenizer, Type type) {
    if (tokenizer.hasMoreTokens()) {
      Node child = findChild(tokenizer.nextToken());
      if (child == null) {
        // A missing segment gives null, which means no valid sub-tree, unlike an empty list.
        return null;
      }
      return child.list(tokenizer, type);
    }
    List<NodeBean> result = new ArrayList<>();
    gatherChildren(result, type);
    return result;
  }

  /** {@inheritDoc} */
  @Override
  protected void delete() {
    super.delete();
    // The keys are copied first because remove() changes the children map while it is being
    // iterated.
    Set<String> names = new HashSet<>();
    for (String name : this.children.keySet()) {
      names.add(name);
    }
    for (String name : names) {
      remove(name);
    }
  }

  @Override
  public void addChild(GlobalObjectClientBean item) throws Exception {
    Long id = item.getId();
    String name = item.getName().toLowerCase();
    // Reuse a node already in the context so an object reachable from several parents is one node
    // with several parents.
    Node child = this.context.get(id);
    if (child == null) {
      if (item instanceof MetaDbPropertyEntryObjectClientBean) {
        child = new Entry(this.context, item);
      } else if (item instanceof MetaDbPropertyBundleObjectClientBean) {
        child = new Bundle(this.context, item);
      } else if (item instanceof MetaDbPropertyGroupObjectClientBean) {
        child = new Group(this.context, item);
      } else {
        // Items of any other type are not cached and are silently ignored.
        return;
      }
    }
    add(name, child);
  }

  @Override
  public void removeChild(String name) throws Exception {
    remove(name.toLowerCase());
  }

  /**
   * Renames a child.
   *
   * @param node the node to rename
   * @param oldName the old name
   * @param newName the new name
   */
  protected void renameChild(Node node, String oldName, String newName) {
    oldName = oldName.toLowerCase();
    newName = newName.toLowerCase();
    Node otherNode = this.children.remove(oldName);
    // Another child might have taken the old name. It is only removed when it is this node,
    // otherwise it is put back.
    if (otherNode != node) {
      this.children.put(oldName, otherNode);
    }
    this.children.put(newName, node);
  }

  /**
   * Find a child with a certain name. The groups will be scanned recursively.
   *
   * @param name of the child
   * @return the node, or null if it does not exist
   */
  protected Node findChild(String name) {
    Node child = this.children.get(name);
    if (child != null) {
      return child;
    }
    // Group members are reachable directly by name. The first match wins, and the bundle's own
    // children take precedence.
    for (Group group : this.groups) {
      child = group.findChild(name);
      if (child != null) {
        return child;
      }
    }
    return null;
  }

  /**
   * Gather all children that match the given criteria.
   *
   * @param result the children collection
   * @param type of children wanted, or null for all
   */
  protected void gatherChildren(List<NodeBean> result, Type type) {
    for (Node child : this.children.values()) {
      // Groups are flattened: their members are listed instead of the group itself.
      if (child instanceof Group) {
        ((Group) child).gatherChildren(result, type);
      } else if (matchType(type, child)) {
        result.add(child.getBean());
      }
    }
  }

  /**
   * Helper: add a new child with a given name.
   *
   * @param name of the child
   * @param child the child
   */
  private void add(String name, Node child) {
    this.children.put(name, child);
    if (child instanceof Group) {
      this.groups.add((Group) child);
    }
    // Registering the parent lets update() rename this node's key in every parent.
    child.addedTo(this);
  }

  /**
   * Helper: remove a child with a given name.
   *
   * @param name of the child
   */
  private void remove(String name) {
    Node child = this.children.remove(name);
    // A removed group is also dropped from the group set. Every removed child is unlinked.
    if (child instanceof Group) {
      this.groups.remove((Group) child);
    }
    if (child != null) {
      child.removedFrom(this);
    }
  }

  /**
   * Helper: check, if the child matches the type.
   *
   * @param type the type, or null for everything
   * @param child the child
   * @return true, if it matches
   */
  private boolean matchType(Type type, Node child) {
    if (type == null) {
      return true;
    }
    switch (type) {
      case BUNDLE:
        return child instanceof Bundle;
      case ENTRY:
        return child instanceof Entry;
      default:
        // Groups never match a type here; they are expanded in gatherChildren instead.
        return false;
    }
  }
}
