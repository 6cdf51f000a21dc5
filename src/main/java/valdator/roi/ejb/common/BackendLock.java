/*
 * Takes named locks from one shared pool and ties them to the current transaction, so they are
 * released after commit or rollback. tryLock instead hands the lock straight to the caller.
 */
package valdator.roi.ejb.common;

import valdator.commons.utils.LockHandle;
import valdator.commons.utils.LockMaster;

import java.util.ArrayList;
import java.util.List;

public class BackendLock
{
  private static LockMaster<String> pool = new LockMaster<>();
  private static final String       KEY  = "BackendLock";
  /**
   * When false, acquireLock does nothing at all.
   */
  public static boolean             enabled = true;

  public static void acquireLock( final String id, final boolean exclusive ) throws Exception
  {
    if( !enabled )
    {
      return;
    }

    List<LockHandle> locks = (List<LockHandle>)Transaction.get( KEY );
    if( locks == null )
    {
      locks = new ArrayList<>();
      Transaction.put( KEY, locks );
    }

    locks.add( pool.lock( id, exclusive ) );

    List<LockHandle> transactionLocks = locks;
    // Both hooks capture the same list, so closing it after either outcome releases every lock
    // taken in this transaction.
    Transaction.afterCommit( KEY, () -> unlock( transactionLocks ) );
    Transaction.afterRollback( KEY, () -> unlock( transactionLocks ) );
  }

  public static LockHandle tryLock( final String id, final boolean exclusive )
  {
    // This lock is not registered with the transaction, so the caller must close the returned
    // handle.
    return pool.tryLock( id, exclusive );
  }

  private static void unlock( List<LockHandle> locks )
  {
    for( LockHandle lock : locks )
    {
      lock.close();
    }
  }

}
