/*
 * Lazily created singleton holding an in-memory tree of the MetaDb, built from the folder at
 * "/valdator/ngos/MetaDb" under an admin session. Reads walk the tree with a lowercased,
 * slash-tokenized path under a read lock. When the current thread has a RoiTransactionHandler and
 * its Transaction marks the path invalid, reads go to NoCache and hit the repository instead.
 * Changes are wrapped as Modification objects: inside a thread transaction they are queued and
 * applied under the write lock at commit, or dropped on rollback; outside one they are applied at
 * once under the write lock.
 */
package valdator.roi.metadb.cache;

import valdator.agceptit.metadb.client.statistic.MetaDbStatistic;
import valdator.commons.logging.Log;
import valdator.commons.logging.TimeSpanLogger;
import valdator.commons.statistic.Statistic;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyBundleObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyEntryObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyGroupObjectClientBean;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.metadb.cache.beans.NodeBean;
import valdator.roi.metadb.cache.transaction.AddItem;
import valdator.roi.metadb.cache.transaction.Modification;
import valdator.roi.metadb.cache.transaction.RemoveItem;
import valdator.roi.metadb.cache.transaction.Transaction;
import valdator.roi.metadb.cache.transaction.Update;
import valdator.roi.metadb.cache.tree.Bundle;
import valdator.roi.metadb.cache.tree.Node;

import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Cache for the MetaDb.
 *
 */
public class MetaDbCache {
   
   /**
    * Used for the timing logs, error reports and the hit/miss counters below.
    */
   static final Statistic stat = MetaDbStatistic.getInstance();
   
   /**
    * Replaced as a whole by rebuild; the same instance is handed to the root Bundle and to each
    * Modification built afterwards.
    */
   private volatile Context context;
   private Bundle root;
   /**
    * Volatile so getRootId, which takes no lock, sees the value written by the latest rebuild.
    */
   private volatile Long rootId;
   
   /**
    * Holder idiom: the instance is created on the first getInstance call, and JVM class
    * initialization runs the constructor exactly once even with concurrent callers.
    */
   private static class SingletonHolder {
      public static final MetaDbCache instance = new MetaDbCache();
   }
   
   public static MetaDbCache getInstance() {
      return SingletonHolder.instance;
   }
   
   /**
    * Builds the tree immediately, so a failed root lookup surfaces from the first getInstance call
    * as an ExceptionInInitializerError wrapping the RuntimeException.
    */
   protected MetaDbCache() {
      rebuild();
   }
   
   /**
    * Replaces context and root while holding the write lock, so readers and modifications wait
    * until the new tree is complete.
    */
   public final void rebuild() {
      // The timer starts before the lock is requested, so the logged duration includes time spent
      // waiting for readers to finish.
      try (TimeSpanLogger.Auto tsl = new TimeSpanLogger(stat).name("MetaDb cache rebuild").logAs("INFO").measurement().auto()) {
         lock.writeLock().lock();
         try {
         // A fresh Context is created before the root Bundle is built, so the new tree registers
         // its nodes in a new map rather than the old one.
         context = new Context();
         SessionController sessionController = getSessionController();
         GlobalObjectClientBean rootObj = null;
         try {
            rootObj = sessionController.findGlobalObjectByPath("/valdator/ngos/MetaDb");
            rootId = rootObj.getId();
         } catch (Exception e) {
            stat.error().exception(e).send("Could not look up MetaDb root");
            throw new RuntimeException("Could not look up MetaDb root", e);
         }
         try {
            root = new Bundle(context, rootObj);
         } catch (Exception e) {
            stat.error().exception(e).send("Could not initialize cache");
            throw new RuntimeException("Could not initialize cache", e);
         }
         } finally {
            lock.writeLock().unlock();
         }
      }
   }
   
   /**
    * StringTokenizer skips empty tokens, so "/A//b" yields the tokens "a" then "b"; leading,
    * trailing and doubled slashes do not matter.
    */
   public NodeBean get(String path) throws Exception {
      if (invalidGet(path)) {
         // The bypass receives the path as given, not lowercased.
         return NoCache.get(getSessionController(), path);
      }
      lock.readLock().lock();
      try {
         StringTokenizer tokenizer = new StringTokenizer(path.toLowerCase(), "/");
         return root.get(tokenizer);
      } finally {
         lock.readLock().unlock();
      }
   }
   
   public List<NodeBean> list(String path, Node.Type type) throws Exception {
      if (invalidList(path)) {
         // Unlike get, this uses the admin session directly, so a connection failure propagates as
         // a checked exception rather than the RuntimeException from getSessionController.
         return NoCache.list(SessionControllerAdmin.getSessionControllerAdmin("MetaDbCache"), path, type);
      }
      lock.readLock().lock();
      try {
         StringTokenizer tokenizer = new StringTokenizer(path.toLowerCase(), "/");
         return root.list(tokenizer, type);
      } finally {
         lock.readLock().unlock();
      }
   }
   
   public void update(GlobalObjectClientBean obj) throws Exception {
      // The object is reloaded by id, so the cache is updated from the repository's current state
      // rather than the caller's copy.
      modify(new Update(context, acquire(obj)));
   }
   
   public void addItem(GlobalObjectClientBean folder, GlobalObjectClientBean item) throws Exception {
      // Only bundles, groups and entries are cached; adding or removing any other item type leaves
      // the cache untouched.
      if (item instanceof MetaDbPropertyBundleObjectClientBean
            || item instanceof MetaDbPropertyGroupObjectClientBean
            || item instanceof MetaDbPropertyEntryObjectClientBean) {
         modify(new AddItem(context, acquire(folder), acquire(item)));
      }
   }
   
   public void removeItem(GlobalObjectClientBean folder, GlobalObjectClientBean item) throws Exception {
      if (item instanceof MetaDbPropertyBundleObjectClientBean
            || item instanceof MetaDbPropertyGroupObjectClientBean
            || item instanceof MetaDbPropertyEntryObjectClientBean) {
         // Only the folder is reloaded; the removed item is identified by its name alone.
         modify(new RemoveItem(context, acquire(folder), item.getName()));
      }
   }
   
   public Long getRootId() {
      return rootId;
   }
   
   private SessionController getSessionController() {
      try {
         return SessionControllerAdmin.getSessionControllerAdmin("MetaDbCache");
      } catch (Exception e) {
         stat.warning().exception(e).send("Could not connect admin session");
         throw new RuntimeException("Could not connect admin session", e);
      }
   }
   
   private GlobalObjectClientBean acquire(GlobalObjectClientBean obj) throws Exception {
      return getSessionController().getGlobalObjectById(obj.getId());
   }
   
   /**
    * Instance field initializers run before the constructor body regardless of where they appear
    * in the source, so this lock already exists when the constructor calls rebuild.
    */
   private final ReadWriteLock lock = new ReentrantReadWriteLock();
   
   private void modify(Modification modification) {
      try (TimeSpanLogger.Auto tsl = new TimeSpanLogger(stat).name("MetaDb cache commit").logAs("INFO").measurement().auto()) {
         RoiTransactionHandler rth = RoiTransactionHandler.getThreadTransaction();
         if (rth != null) {
            // The same Transaction instance is captured by both callbacks, so commit and rollback
            // act on exactly the modifications queued here.
            Transaction threadTransaction = Transaction.getInstance();
            threadTransaction.add(modification);
            // A failure while committing is logged and swallowed, so the surrounding commit
            // continues; the queue is cleared after the lock is released whether or not the commit
            // succeeded.
            rth.whileCommit("MetaDbCache", () -> {
               lock.writeLock().lock();
               try {
                  threadTransaction.commit();
               } catch (Exception e) {
                  Log.error("Could not run cache update", e);
               } finally {
                  lock.writeLock().unlock();
                  threadTransaction.clear();
               }
            });
            rth.whileRollback("MetaDbCache", () -> {
               threadTransaction.clear();
            });
         } else {
            lock.writeLock().lock();
            try {
               // Modifications for which gone() returns true are skipped instead of committed.
               if (!modification.gone()) {
                  modification.commit();
               }
            } catch (Exception e) {
               stat.error().exception(e).send("Could not run cache update");
            } finally {
               lock.writeLock().unlock();
            }
         }
      }
   }
   
   /**
    * Outside a thread transaction the path always counts as a cache hit; every call increments
    * either the hit counter or the miss counter.
    */
   private boolean invalidGet(String path) throws Exception {
      boolean invalid = false;
      if (RoiTransactionHandler.getThreadTransaction() != null) {
         invalid = Transaction.getInstance().invalidGet(path);
      }
      if (invalid) {
         stat.count("MetaDb cache misses", 1);
      } else {
         stat.count("MetaDb cache hits", 1);
      }
      return invalid;
   }
   
   /**
    * Same rule as invalidGet, applied through the transaction's list check.
    */
   private boolean invalidList(String path) throws Exception {
      boolean invalid = false;
      if (RoiTransactionHandler.getThreadTransaction() != null) {
         invalid = Transaction.getInstance().invalidList(path);
      }
      if (invalid) {
         stat.count("MetaDb cache misses", 1);
      } else {
         stat.count("MetaDb cache hits", 1);
      }
      return invalid;
   }
   
}
