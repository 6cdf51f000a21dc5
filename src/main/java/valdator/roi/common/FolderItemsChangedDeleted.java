/*
 * Keeps a timestamp for each folder in a shared cache, so callers can tell when a folder's
 * contents changed. get returns the stored time and, when none exists, stores the current time
 * first. invalidateOnCommit collects folder ids in the running transaction and registers one
 * after-commit handler per transaction that removes them.
 */
package valdator.roi.common;

import valdator.commons.cache.GenericCache;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.Transaction;

import java.util.HashSet;
import java.util.Set;

public class FolderItemsChangedDeleted {
  private static final String TRANS_CACHE_KEY = "FolderItemsChangedDeletedAfterCommit";

  private static GenericCache getCache() {
    return GenericCache.getInstance(FolderItemsChangedDeleted.class.getName(), Integer.MAX_VALUE, 60_000,
        Integer.MAX_VALUE);
  }

  /**
   * Ordner nach dem Commit der aktuellen Transaktion im Cache invalidieren
   *
   *
   * @param folderId aktueller Folder
   * @param objectId aktuell erzeugtes/gelöschtes/verschobenes Objekt
   * @param create true für create, false für delete oder move/link
   */
  public static void invalidateOnCommit(Long folderId, Long objectId, boolean create) {
    // Outside a transaction nothing is recorded and no folder is invalidated.
    if (!RoiTransactionHandler.isTransactionActive()) {
      return;
    }

    // Holds folder ids, plus "<objectId>-c" markers for objects created in this transaction; the
    // handler skips the markers.
    Set<String> ids = (Set<String>) Transaction.get(TRANS_CACHE_KEY);
    if (ids == null) {
      final Set<String> finalIds = (ids = new HashSet<>());
      Transaction.put(TRANS_CACHE_KEY, ids);
      try {
        Transaction.afterCommit(TRANS_CACHE_KEY, new RoiTransactionHandler.Handler() {
          public void run() throws Exception {
            for (var id : finalIds) {
              if (!id.endsWith("-c")) {
                invalidate(Long.parseLong(id));
              }
            }
          }
        });
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    if (objectId != null && create) {
      ids.add(objectId + "-c");
    } else if (folderId != null && objectId != null) {
      // Object 7 created in this transaction left "7-c", so a later move of 7 out of folder 5 adds
      // nothing and folder 5 keeps its timestamp.
      if (!ids.contains(objectId + "-c")) {
        ids.add(folderId + "");
      }
    } else if (folderId != null) {
      ids.add(folderId + "");
    }
  }

  public static Long get(Long folderId) {
    var o = getCache().get(folderId);
    if (o == null) {
      touch(folderId);
      // touch has just stored the current time, so the recursive call finds it.
      return get(folderId);
    }

    return (Long) o;
  }

  public static void touch(Long folderId) {
    getCache().put(folderId, System.currentTimeMillis());
  }

  public static void invalidate(Long folderId) {
    getCache().remove(folderId);
  }
}
