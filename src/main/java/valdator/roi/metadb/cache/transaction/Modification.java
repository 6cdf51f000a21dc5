package valdator.roi.metadb.cache.transaction;

import valdator.commons.logging.Log;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyGroupObjectClientBean;
import valdator.roi.ejb.common.FolderPathUtil;
import valdator.roi.metadb.cache.Context;
import valdator.roi.metadb.cache.MetaDbCache;

import java.util.ArrayList;
import java.util.List;

/**
 * An updated MetaDB data structure.
 *
 */
public abstract class Modification {

  /** The related context instance. */
  protected Context context;

  /**
   * Constructor.
   *
   * @param context the context instance
   */
  public Modification(Context context) {
    this.context = context;
  }

  /**
   * Check, if the details are already gone.
   *
   * @return true, if the bean has been removed
   * @throws Exception if something went wrong
   */
  public abstract boolean gone() throws Exception;

  /**
   * Update the data structure according to this modification.
   *
   * @throws Exception if something went wrong
   */
  public abstract void commit() throws Exception;

  /**
   * Get all "get"-invalidation path.
   *
   * @return the paths
   * @throws Exception if something went wrong
   */
  public abstract List<String> invalidatesGet() throws Exception;

  /**
   * Get all "list"-invalidation path.
   *
   * @return the paths
   * @throws Exception if something went wrong
   */
  public abstract List<String> invalidatesList() throws Exception;

  /**
   * Helper: gather all paths from the root to a bean. Note, that property groups might be
   * omitted.
   *
   * @param obj the bean to which the paths lead
   * @return the paths
   * @throws Exception if something went wrong
   */
  protected List<String> getAllPaths(GlobalObjectClientBean obj) throws Exception {
    List<String> paths = new ArrayList<>();
    gatherAllPaths(obj, paths);
    return paths;
  }

  /**
   * Helper: gather all paths from the root to a bean. Note, that property groups might be
   * omitted.
   *
   * @param obj the bean to which the paths lead
   * @param paths the result
   * @throws Exception if something went wrong
   */
  protected void gatherAllPaths(GlobalObjectClientBean obj, List<String> paths) throws Exception {
    // Root id is passed as both bounds, so every returned segment list starts at the root. The
    // first segment is the root itself and is dropped, so paths are relative to it.
    for (List<GlobalObjectClientBean> segments : FolderPathUtil.get(obj, MetaDbCache.getInstance().getRootId().longValue(), MetaDbCache.getInstance().getRootId().longValue()).values()) {
      gatherAllPaths(segments.subList(1, segments.size()), paths, new ArrayList<>());
    }
  }

  /**
   * Helper: build the paths from the remaining segments. Property groups are gathered both with
   * and without their own segment.
   *
   * @param segments the remaining segments
   * @param paths the result
   * @param path the path under construction
   * @throws Exception if something went wrong
   */
  private void gatherAllPaths(List<GlobalObjectClientBean> segments, List<String> paths, List<String> path) throws Exception {
    // One finished path per route. If every segment is skipped, the empty string is added, which
    // stands for the root.
    if (segments.isEmpty()) {
      paths.add(String.join("/", path));
      return;
    }
    GlobalObjectClientBean head = segments.get(0);
    List<GlobalObjectClientBean> tail = segments.subList(1, segments.size());
    // A property group may or may not appear in a lookup path, because Bundle.findChild searches
    // groups transparently. Both variants are recorded: this branch uses a copy that skips the
    // group's segment.
    if (head instanceof MetaDbPropertyGroupObjectClientBean) {
      gatherAllPaths(tail, paths, new ArrayList<>(path));
    }
    // Lower case matches the keys in Bundle.children and the normalized path in
    // Transaction.invalid.
    path.add(head.getName().toLowerCase());
    gatherAllPaths(tail, paths, path);
  }

  /**
   * Helper: check, if a bean has been removed.
   *
   * @param obj the bean
   * @return true, if it has been removed
   */
  protected boolean gone(GlobalObjectClientBean obj) {
    try {
      // Any failure of the lookup counts as removed, so a modification whose bean can't be checked
      // is skipped, not applied.
      return obj.getSessionController().getGlobalObjectById(obj.getId()) == null;
    } catch (Exception e) {
      Log.debug(e);
      return true;
    }
  }
}
