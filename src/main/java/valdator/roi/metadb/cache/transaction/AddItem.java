/*
 * Records an item being placed in a folder, to be replayed on the cached tree. gone() skips it
 * once either bean no longer exists. commit() attaches the item only to a folder node already in
 * the context. The invalidation methods report every path to the new item for gets and every path
 * to the folder for lists.
 */
package valdator.roi.metadb.cache.transaction;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.metadb.cache.Context;
import valdator.roi.metadb.cache.tree.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * An add-item modification.
 *
 */
public class AddItem extends Modification {

  private final GlobalObjectClientBean folder;
  private final GlobalObjectClientBean item;

  /**
   * Constructor.
   *
   * @param folder the parent folder item
   * @param item the item to add
   */
  public AddItem(Context context, GlobalObjectClientBean folder, GlobalObjectClientBean item) {
    super(context);
    this.folder = folder;
    this.item = item;
  }

  /** {@inheritDoc} */
  @Override
  public boolean gone() {
    return gone(this.folder) || gone(this.item);
  }

  /** {@inheritDoc} */
  @Override
  public void commit() throws Exception {
    // A folder that is not cached has nothing to update, so the item is dropped.
    Node node = this.context.get(folder.getId());
    if (node == null) {
      return;
    }
    node.addChild(this.item);
  }

  /** {@inheritDoc} */
  @Override
  public List<String> invalidatesGet() throws Exception {
    String name = this.item.getName();
    List<String> paths = getAllPaths(this.folder);
    List<String> result = new ArrayList<>(paths.size());
    for (String path : paths) {
      // The root folder's path is empty, so the item name stands alone; otherwise "a/b" with item
      // "x" gives "a/b/x".
      result.add(path.isEmpty() ? name : path + "/" + name);
    }
    return result;
  }

  /** {@inheritDoc} */
  @Override
  public List<String> invalidatesList() throws Exception {
    return getAllPaths(this.folder);
  }
}
