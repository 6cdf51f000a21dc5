package valdator.roi.ejb.common;

import valdator.commons.statistic.SystemStatistic;
import valdator.roi.statistic.TransactionStatistic;

/**
 * Transaction.
 *
 * this class is use for a transaction. you could define a roi transaction via
 * the appropriate constructor.
 *
 * Examples:
 * <code> 
 *  Transaction trans = new Transaction();
 *  try {
 *    ...
 *    ...
 *    trans.commit();
 *  }
 *  finally {
 *    trans.rollback(); // only rollback if not succsessfull
 *  }
 * </code>
 *
 * or even nicer here:
 * 
 * <code> 
 *  try (Transaction trans = new Transaction()) {
 *    ...
 *    ...
 *    trans.commit();
 *    // the trans.rollback() in trans.close() will do nothing in this case
 *  }
 * </code>
 *
 *
 */
public class Transaction implements AutoCloseable {

  /**
   * TransactionException
   */
  private static class TransactionException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor
     *
     * @param message
     * @param cause
     */
    public TransactionException(String message, Throwable cause) {
      // The cause is passed twice: its message is folded into the text for logs, and it stays
      // attached as the cause for the stack trace.
      super(chain(message, cause), cause);
    }

    /**
     * chain
     *
     * @param message
     * @param cause
     * @return chained message and message of cause
     */
    private static final String chain(String message, Throwable cause) {
      // A null cause or a cause without a message leaves the message unchanged, so the text never
      // ends in "(null)".
      if (cause != null) {
        String causeMessage = cause.getMessage();
        if (causeMessage != null) {
          return message + " (" + causeMessage + ")";
        }
      }
      return message;
    }
  }

  private final int timeout;
  private RoiTransactionHandler rth;
  private static final SystemStatistic stat = TransactionStatistic.getInstance();

  /**
  * Constructor 
  */
  public Transaction() {
    // A timeout of -1 is handed to the handler unchanged for every constructor that takes no
    // timeout.
    this(true, -1);
  }

  /**
  * Constructor 
  * @param start starts the transaction if set to true
  */
  public Transaction(boolean start) {
    this(start, -1);
  }

  /**
  * Constructor with explicit timeout value
  * @param timeout timeout
  */
  public Transaction(int timeout) {
    this(true, timeout);
  }

  /**
  * Constructor 
  * @param start starts the transaction if set to true
  * @param timeout timeout
    * @throws TransactionException if fails
  */
  public Transaction(boolean start, int timeout) {
    this.timeout = timeout;
    if (start) {
      this.start();
    }
  }

  /**
  * start
  * @throws TransactionException if fails
  */
  public void start() {
    // Calling start twice is a no-op while a handler is held, so restart and the constructor never
    // open a second transaction.
    if (this.rth != null) {
      return;
    }
    // The handler is assigned before begin, so if begin throws, a later rollback or close still
    // aborts it.
    rth = new RoiTransactionHandler(timeout);
    try {
      this.rth.begin();
    } catch (final Exception e) {
      throw new TransactionException("Could not start transaction", e);
    }
  }

  /**
  * commit  
  * @throws TransactionException if fails
  */
  public void commit() {
    if (this.rth == null) {
      return;
    }
    try {
      this.rth.end();
    } catch (final Exception e) {
      throw new TransactionException("Could not commit transaction", e);
    }
    // The handler is cleared only after end succeeds; if commit throws, close still rolls back.
    this.rth = null;
  }

  /**
  * rollback
  * @throws TransactionException if fails
   */
  public void rollback() {
    if (this.rth == null) {
      return;
    }
    try {
      this.rth.abort();
    } catch (final Exception e) {
      throw new TransactionException("Could not roll back transaction", e);
    }
    // A failed abort keeps the handler, so a second rollback call tries again.
    this.rth = null;
  }

  /**
  * commit and restart transaction
   */
  public void restart() {
    // Restart commits first; if the commit throws, no new transaction is started.
    this.commit();
    this.start();
  }

  /**
  * beforeCommit
  * @param id id
  * @param handler handler
  * @throws Exception 
   */
  public static void beforeCommit(final String id, final RoiTransactionHandler.Handler handler)
      throws Exception {
    final RoiTransactionHandler rth = RoiTransactionHandler.getThreadTransaction();

    // With no transaction, or when already in the before-commit stage, the handler runs at once
    // instead of being queued.
    if (rth == null || rth.getStage() == null
        || rth.getStage() == RoiTransactionHandler.Stage.BEFORE_COMMIT) {
      handler.run();
    } else if (rth.getStage() == RoiTransactionHandler.Stage.WHILE_COMMIT) {
      // Before-commit work arriving during the commit itself is run immediately and reported as a
      // warning, since that stage is already past.
      stat.warning(new Exception("adding beforeCommit while committing, please fix!"));
      handler.run();
    } else {
      rth.beforeCommit(id, handler);
    }
  }

  /**
  * beforeCommit
  * @param handler handler
  * @throws Exception 
   */
  public static void beforeCommit(RoiTransactionHandler.Handler handler) throws Exception {
    beforeCommit(null, handler);
  }

  /**
  * whileCommit
  * @param id id
  * @param handler handler
   */
  public static void whileCommit(final String id,
      final RoiTransactionHandler.SafeHandler handler) {
    final RoiTransactionHandler rth = RoiTransactionHandler.getThreadTransaction();

    // Without a transaction, or during the while-commit stage, the handler runs immediately.
    if (rth == null || rth.getStage() == null
        || rth.getStage() == RoiTransactionHandler.Stage.WHILE_COMMIT) {
      handler.run();
    } else {
      rth.whileCommit(id, handler);
    }
  }

  /**
  * whileCommit
  * @param handler handler
   */
  public static void whileCommit(RoiTransactionHandler.SafeHandler handler) {
    whileCommit(null, handler);
  }

  /**
  * afterCommit
  * @param id id
  * @param handler handler
  * @throws Exception 
   */
  public static void afterCommit(final String id, final RoiTransactionHandler.Handler handler)
      throws Exception {
    final RoiTransactionHandler rth = RoiTransactionHandler.getThreadTransaction();

    // Outside a transaction the after-commit work runs right away, as if the commit had already
    // happened.
    if (rth == null || rth.getStage() == null) {
      handler.run();
    } else {
      rth.afterCommit(id, handler);
    }
  }

  /**
  * afterCommit
  * @param handler handler
  * @throws Exception 
   */
  public static void afterCommit(RoiTransactionHandler.Handler handler) throws Exception {
    afterCommit(null, handler);
  }

  /**
  * finishedCommit
  * @param id id
  * @param handler handler
  * @throws Exception 
   */
  public static void finishedCommit(final String id, final RoiTransactionHandler.Handler handler)
      throws Exception {
    final RoiTransactionHandler rth = RoiTransactionHandler.getThreadTransaction();

    if (rth == null || rth.getStage() == null) {
      handler.run();
    } else {
      rth.finishedCommit(id, handler);
    }
  }

  /**
  * finishedCommit
  * @param handler handler
  * @throws Exception 
   */
  public static void finishedCommit(RoiTransactionHandler.Handler handler) throws Exception {
    finishedCommit(null, handler);
  }

  /**
  * beforeRollback
  * @param id id
  * @param handler handler
   */
  public static void beforeRollback(final String id,
      final RoiTransactionHandler.SafeHandler handler) {
    final RoiTransactionHandler rth = RoiTransactionHandler.getThreadTransaction();

    // Rollback handlers are dropped, not run, when there is no transaction, because nothing can be
    // rolled back.
    if (rth == null || rth.getStage() == null) {
      return;
    } else if (rth.getStage() == RoiTransactionHandler.Stage.BEFORE_ROLLBACK) {
      handler.run();
    } else if (rth.getStage() == RoiTransactionHandler.Stage.WHILE_ROLLBACK) {
      stat.warning(new Exception("adding beforeRollback, while rolling back, please fix!"));
      handler.run();
    } else {
      rth.beforeRollback(id, handler);
    }
  }

  /**
  * beforeRollback
  * @param handler handler
   */
  public static void beforeRollback(RoiTransactionHandler.SafeHandler handler) {
    beforeRollback(null, handler);
  }

  /**
  * whileRollback
  * @param id id
  * @param handler handler
   */
  public static void whileRollback(final String id,
      final RoiTransactionHandler.SafeHandler handler) {
    final RoiTransactionHandler rth = RoiTransactionHandler.getThreadTransaction();

    if (rth == null || rth.getStage() == null) {
      return;
    } else if (rth.getStage() == RoiTransactionHandler.Stage.WHILE_ROLLBACK) {
      handler.run();
    } else {
      rth.whileRollback(id, handler);
    }
  }

  /**
  * whileRollback
  * @param handler handler
   */
  public static void whileRollback(RoiTransactionHandler.SafeHandler handler) {
    whileRollback(null, handler);
  }

  /**
  * afterRollback
  * @param id id
  * @param handler handler
   */
  public static void afterRollback(final String id,
      final RoiTransactionHandler.Handler handler) {
    final RoiTransactionHandler rth = RoiTransactionHandler.getThreadTransaction();

    if (rth == null || rth.getStage() == null) {
      return;
    } else {
      rth.afterRollback(id, handler);
    }
  }

  /**
  * afterRollback
  * @param handler handler
   */
  public static void afterRollback(RoiTransactionHandler.Handler handler) {
    afterRollback(null, handler);
  }

  /**
  * onCleanup
  * @param handler handler
   */
  public static void onCleanup(final RoiTransactionHandler.SafeHandler handler) {
    final RoiTransactionHandler rth = RoiTransactionHandler.getThreadTransaction();

    // Cleanup runs at once when no transaction is active.
    if (rth == null || rth.getStage() == null) {
      handler.run();
    } else {
      rth.onCleanUp(handler);
    }
  }

  /**
  * get
  * @param key key
  * @return value
   */
  public static Object get(Object key) {
    final RoiTransactionHandler rth = RoiTransactionHandler.getThreadTransaction();

    if (rth != null) {
      return rth.get(key);
    }

    return null;
  }

  /**
  * put
  * @param key key
  * @param value value
  * @return previous Object
   */
  public static Object put(String key, Object value) {
    final RoiTransactionHandler rth = RoiTransactionHandler.getThreadTransaction();

    if (rth != null) {
      return rth.put(key, value);
    }

    return null;
  }

  /**
  * has
  * @param key key
  * @return true if a value is stored for key
   */
  public static boolean has(Object key) {
    // A value stored as null counts as absent.
    return get(key) != null;
  }

  /**
  * put
  * @param key key
   */
  public static void put(String key) {
    // Marks a key as present with an empty string, so has returns true for it.
    put(key, "");
  }

  /**
  * remove
  * @param key key
  * @return previous Object
   */
  public static Object remove(String key) {
    final RoiTransactionHandler rth = RoiTransactionHandler.getThreadTransaction();

    if (rth != null) {
      return rth.remove(key);
    }

    return null;
  }

  @Override
  public void close() {
    // Close always rolls back; after a successful commit the handler is null and this does
    // nothing.
    this.rollback();
  }
}
