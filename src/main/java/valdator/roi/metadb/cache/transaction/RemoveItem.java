/*
 * Records an item being taken out of a folder, known only by its old name since the item itself
 * may no longer exist. Only the folder's existence decides whether it still applies. commit()
 * unlinks the named child from a cached folder node. Invalidation covers the old item paths for
 * gets and the folder paths for lists.
 */
package valdator.roi.metadb.cache.transaction;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.metadb.cache.Context;
import valdator.roi.metadb.cache.tree.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * An remove-item modification.
 *
 */
public class RemoveItem extends Modification {

  private final GlobalObjectClientBean folder;
  private final String name;

  /**
   * Constructor.
   *
   * @param folder the old parent folder item
   * @param name the old item name
   */
  public RemoveItem(Context context, GlobalObjectClientBean folder, String name) {
    super(context);
    this.folder = folder;
    this.name = name;
  }

  /** {@inheritDoc} */
  @Override
  public boolean gone() {
    return gone(this.folder);
  }

  /** {@inheritDoc} */
  @Override
  public void commit() throws Exception {
    Node node = this.context.get(folder.getId());
    if (node == null) {
      return;
    }
    node.removeChild(this.name);
  }

  /** {@inheritDoc} */
  @Override
  public List<String> invalidatesGet() throws Exception {
    List<String> paths = getAllPaths(this.folder);
    List<String> result = new ArrayList<>(paths.size());
    for (String path : paths) {
      // As with adding, the root folder's empty path yields the bare name.
      result.add(path.isEmpty() ? this.name : path + "/" + this.name);
    }
    return result;
  }

  /** {@inheritDoc} */
  @Override
  public List<String> invalidatesList() throws Exception {
    return getAllPaths(this.folder);
  }
}
