package valdator.roi.metadb.cache.tree;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.metadb.cache.Context;

/**
 * Class implementing a tree element representing a MetaDB PropertyGroup.
 * <p>
 * A group basically behaves like a bundle.
 *
 */
public class Group extends Bundle {

  /**
   * Constructor.
   *
   * @param context the related context
   * @param obj the related details as fetched from MetaDB
   * @throws Exception if something goes wrong
   */
  protected Group(Context context, GlobalObjectClientBean obj) throws Exception {
    super(context, obj);
  }
}
