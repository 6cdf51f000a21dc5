package valdator.roi.metadb.cache.transaction;

import valdator.commons.logging.Log;
import valdator.roi.ejb.common.SessionControllerAdmin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Class for handling a transaction of updates.
 *
 */
public final class Transaction {

  private Transaction() {
    // Nothing to do.
  }

  /** The thread local instances of the transaction. */
  private static final ThreadLocal<Transaction> threadTransactions = new ThreadLocal<Transaction>() {

    @Override
    public Transaction initialValue() {
      return new Transaction();
    }
  };

  /**
   * Get the transaction of the current thread.
   *
   * @return the transaction
   */
  public static Transaction getInstance() {
    return threadTransactions.get();
  }

  /** The list of modifications making up this transaction. */
  private final List<Modification> modifications = new ArrayList<>();

  /** The determined invalidations. */
  private final List<String> invalidatedGet = new ArrayList<>();

  /** The determined invalidations. */
  private final List<String> invalidatedList = new ArrayList<>();

  /** The next element in the modification list to process. */
  private int invalidationIndex;

  /**
   * Commit the transaction. This will apply all updates whose objects still exist.
   *
   * @throws Exception if something goes wrong
   */
  public void commit() throws Exception {
    // Runs before any modification so an unreachable admin session aborts the whole commit with a
    // RuntimeException instead of failing item by item.
    keepAlive();
    for (Modification update : this.modifications) {
      // Each modification is isolated: a failure is logged and the rest are still applied.
      try {
        if (!update.gone()) {
          update.commit();
        }
      } catch (Exception e) {
        Log.warning(e);
      }
    }
  }

  /**
   * Remove the transaction of the current thread.
   */
  public void clear() {
    threadTransactions.remove();
  }

  /**
   * Add an update to the transaction.
   *
   * @param update the update to add
   */
  public void add(Modification update) {
    this.modifications.add(update);
  }

  /**
   * Check, if the path for a get has been invalidated.
   *
   * @param path the path to check
   * @return true, if the path has been invalidated, i.e. not applicable any more
   * @throws Exception if something went wrong
   */
  public boolean invalidGet(String path) throws Exception {
    return invalid(path, this.invalidatedGet);
  }

  /**
   * Check, if the path for a list has been invalidated.
   *
   * @param path the path to check
   * @return true, if the path has been invalidated, i.e. not applicable any more
   * @throws Exception if something went wrong
   */
  public boolean invalidList(String path) throws Exception {
    return invalid(path, this.invalidatedList);
  }

  /**
   * Helper: keep alive the connection.
   */
  private void keepAlive() {
    try {
      SessionControllerAdmin.getSessionControllerAdmin("MetaDbCache");
    } catch (Exception e) {
      Log.warning(e);
      throw new RuntimeException("Could not connect admin session", e);
    }
  }

  /**
   * Check, if the path has been invalidated.
   *
   * @param path the path to check
   * @param invalidated the invalidated paths
   * @return true, if the path has been invalidated, i.e. not applicable any more
   * @throws Exception if something went wrong
   */
  private boolean invalid(String path, List<String> invalidated) throws Exception {
    // With no modifications nothing can be invalid; this avoids the keep-alive and server lookups.
    if (this.modifications.size() <= 0) {
      return false;
    }

    gatherInvalidated();

    // Normalize like the stored prefixes: lower case, no leading or trailing slashes, and repeated
    // slashes collapsed. For example "/A//B/" becomes "a/b".
    path = path.toLowerCase().replaceAll("^/+|/+$", "").replaceAll("//+", "/");
    for (String prefix : invalidated) {
      // This is a plain string prefix test, so "a/b" also matches "a/bc". The empty root path
      // matches every path.
      if (path.startsWith(prefix)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Gather all invalidated paths. This will scan through all modifications, but only the ones that
   * were not yet considered.
   *
   * @throws Exception if something went wrong
   */
  private void gatherInvalidated() throws Exception {
    // Modifications added while this loop runs are picked up by the next call.
    int len = this.modifications.size();
    if (this.invalidationIndex >= len) {
      return;
    }

    keepAlive();
    for (int i = this.invalidationIndex; i < len; i++) {
      Modification modification = this.modifications.get(i);
      if (!modification.gone()) {
        for (String toAdd : modification.invalidatesGet()) {
          addInvalidated(this.invalidatedGet, toAdd);
        }
        for (String toAdd : modification.invalidatesList()) {
          addInvalidated(this.invalidatedList, toAdd);
        }
      }
    }
    this.invalidationIndex = len;
  }

  /**
   * Add an invalidated path. This will check, if the path is already contained by an existing path.
   * In case, that no such existing path exists, all existing paths that would be contained by the
   * new path will be removed.
   *
   * @param invalidated the invalidated list
   * @param toAdd what to add
   */
  private void addInvalidated(List<String> invalidated, String toAdd) {
    toAdd = toAdd.toLowerCase();
    Iterator<String> iter = invalidated.iterator();
    while (iter.hasNext()) {
      String existing = iter.next();
      // A path already covered by a shorter prefix adds nothing. A new shorter prefix replaces the
      // longer ones it covers, so the list keeps only the most general prefixes.
      if (toAdd.startsWith(existing)) {
        return;
      }
      if (existing.startsWith(toAdd)) {
        iter.remove();
      }
    }
    invalidated.add(toAdd);
  }
}
