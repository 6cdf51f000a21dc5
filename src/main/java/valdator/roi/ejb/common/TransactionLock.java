/*
 * Takes named locks from one static LockMaster pool and holds them until the current thread
 * transaction ends, collecting the handles in a list stored in the transaction under the class
 * name.
 */
package valdator.roi.ejb.common;

import valdator.commons.utils.LockHandle;
import valdator.commons.utils.LockMaster;

import java.util.ArrayList;
import java.util.List;

public class TransactionLock {
                                            
  private static LockMaster<String> pool = new LockMaster<String>();
  private static final String KEY = TransactionLock.class.getName();
  
  public static void acquire(String key, boolean exclusive) throws Exception {
    @SuppressWarnings("unchecked")
    List<LockHandle> locks = (List<LockHandle>) Transaction.get(KEY);
    if (locks == null) {
      locks = new ArrayList<LockHandle>();
      Transaction.put(KEY, locks);
    }
    
    locks.add(pool.lock(key, exclusive));
    
    final List<LockHandle> transactionLocks = locks;
    // Both handlers capture the same list, so they close every lock taken in this transaction;
    // with no thread transaction, afterCommit runs the release at once.
    Transaction.afterCommit(KEY, () -> release(transactionLocks));
    Transaction.afterRollback(KEY, () -> release(transactionLocks));

  }

  private static void release(List<LockHandle> locks) {
    for (LockHandle lock : locks) {
      lock.close();
    }
  }
}
