/*
 * Records a changed object, such as a rename or a new entry value. commit() refreshes the cached
 * node if present. Get-invalidation covers every path to the object, and list-invalidation covers
 * every path to each of its parents, since their listings show it.
 */
package valdator.roi.metadb.cache.transaction;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.metadb.cache.Context;
import valdator.roi.metadb.cache.tree.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * An update modification.
 *
 */
public class Update extends Modification {

  private final GlobalObjectClientBean obj;

  /**
   * Constructor.
   *
   * @param obj the updated object
   */
  public Update(Context context, GlobalObjectClientBean obj) {
    super(context);
    this.obj = obj;
  }

  /** {@inheritDoc} */
  @Override
  public boolean gone() {
    return gone(this.obj);
  }

  /** {@inheritDoc} */
  @Override
  public void commit() throws Exception {
    Node node = this.context.get(this.obj.getId());
    if (node == null) {
      return;
    }
    node.update(this.obj);
  }

  /** {@inheritDoc} */
  @Override
  public List<String> invalidatesGet() throws Exception {
    return getAllPaths(this.obj);
  }

  /** {@inheritDoc} */
  @Override
  public List<String> invalidatesList() throws Exception {
    List<String> result = new ArrayList<>();
    // Each parent appends its own paths into the shared result, so an object filed under two
    // folders invalidates both listings.
    for (GlobalObjectClientBean parent : this.obj.parents()) {
      gatherAllPaths(parent, result);
    }
    return result;
  }
}
