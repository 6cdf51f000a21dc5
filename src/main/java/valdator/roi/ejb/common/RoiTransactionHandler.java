package valdator.roi.ejb.common;

import valdator.commons.statistic.SystemStatistic;
import valdator.commons.utils.AttributeContext;
import valdator.commons.utils.Holder;
import valdator.roi.ejb.client.beans.SuperObjectClientCachedBean;
import valdator.roi.ejb.messaging.common.TransactionController;
import valdator.roi.statistic.TransactionStatistic;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.rmi.PortableRemoteObject;
import javax.transaction.Status;
import javax.transaction.UserTransaction;

/**
 * A transaction handler is used to handle roi transactions.
 * It gives:
 * - a transparent tracing of transactions
 * - an event based handling of transaction life-cycle in the busines logic
 * <br>
 * <br>
 * <b>Transparent tracing of transactions</b><br>
 * By using a RoiTransactionHandler, the begin and the end of each transaction are reported to the transaction tracker.<br>
 * <br>
 * <br>
 * <b>event based handling of transaction life-cycle</b><br>
 * Using a RoiTransactionHandler also gives an easy way to handle transaction-related interactions.
 * The developer might add callbacks to a RoiTransactionHandler to get informed in ongoing phases of a transaction, e.g. when a transaction is committing or rolling back.<br>
 * Callbacks are added either with an ident (explicit handlers, a later handler with the same ident replaces the earlier one)
 * or with a null ident (non-explicit handlers, which are all kept).
 * <br>
 * <pre> RoiTransactionHandler trans = new RoiTransactionHandler();
 * try {
 *     trans.begin();
 *     trans.afterCommit("write_message", () -> writeMessage());
 *     ...
 *     trans.end();
 * } finally {
 *     trans.close();
 * }</pre>
 *
 */
public class RoiTransactionHandler implements AutoCloseable, AttributeContext {

    /**
     * Lets rollback-phase and cleanup callbacks be written as lambdas without checked exceptions,
     * since those phases run them where a throw must not stop the rollback.
     */
    public interface SafeHandler extends Handler {
        @Override
        void run();
    }

    /**
     * Callback type for phases that may abort the transaction; a checked exception thrown in a
     * commit phase leads to a rollback.
     */
    public interface Handler {
        void run() throws Exception;
    }

    /**
     * Phase the handler is in; set by the phase runners and reset to null once the after-commit or
     * after-rollback callbacks finish without error.
     */
    public enum Stage {
        ACTIVE, BEFORE_COMMIT, WHILE_COMMIT, BEFORE_ROLLBACK, WHILE_ROLLBACK
    }

    private static final SystemStatistic stat = TransactionStatistic.getInstance();

    /** Counter von jedem Thread her */
    private static long counter = 0;

    /**
     * Seeded from the clock so internal ids differ between restarts; only grows, under syncObj.
     */
    private static long transId = System.currentTimeMillis();

    private static final Object syncObj = new Object();

    /**
     * Keyed by the thread-derived transaction id; a present key is what isTransactionActive
     * reports, so it must be removed on every end path.
     */
    private static final Map<String, Map<String, Object>> transactionCache = new ConcurrentHashMap<>();
    private static final Map<String, Long> transactionIds = new ConcurrentHashMap<>();
    /**
     * Guards against ending the same thread's transaction twice at once, e.g. an abort triggered
     * from inside end; plain HashSet, so always access it under its own lock.
     */
    private static final Set<String> transactionEndingCache = new HashSet<>();
    /**
     * Detects a second begin on the same thread; plain HashSet, so always lock it before use.
     */
    private static final Set<String> transactionActiveThread = new HashSet<>();
    /**
     * Each thread gets its own empty Holder, so get() never returns null; the held value may be
     * null.
     */
    private static final ThreadLocal<Holder<RoiTransactionHandler>> threadTransactions = ThreadLocal
            .withInitial(Holder::new);

    private final int transactionTimeOut;
    private final Map<Object, Object> attributes = new HashMap<>();

    private boolean open;
    private boolean myTransaction;
    private boolean ignoreBackend;
    private Stage stage;


    /**
     * View JavaDoc of class {@link RoiTransactionHandler}.<br>
     *
     * @param transactionTimeOut - the timeout of the whole transaction. A negative value means the default transaction timeout.
     */
    public RoiTransactionHandler(int transactionTimeOut) {
        // A negative timeout is replaced by the default here, so getTimeout never returns a
        // negative number; zero is passed through unchanged.
        this.transactionTimeOut = transactionTimeOut < 0 ? TransactionProperties.getDefaultTransactionTimeout()
                : transactionTimeOut;
    }

    /**
     * View JavaDoc of class {@link RoiTransactionHandler}.<br>
     */
    public RoiTransactionHandler() {
        this(-1);
    }

    public Stage getStage() {
        return stage;
    }

    @Override
    public void close() {
        // Nothing to roll back when begin was never called or end/abort already cleared the
        // handler, so close is safe to call from a finally block after end.
        if (!open) {
            return;
        }
        try {
            // Swallowed so close can run in finally without hiding the exception that caused it.
            abort();
        } catch (Exception e) {
            // ok, it's necessary to use try and catch here
        }
    }

    /**
     *
     * View JavaDoc of method {@link RoiTransactionHandler#getTimeout}.<br>
     *
     * @return transaction time out; the default transaction timeout if a negative value was given.
     */
    public int getTimeout() {
        return transactionTimeOut;
    }

    /**
     * View JavaDoc of method {@link RoiTransactionHandler#getUserTransaction}.<br>
     *
     * @return {@link UserTransaction} looked up via JNDI, set to the timeout of this handler.
     * @throws Exception if the user transaction could not be looked up.
     */
    private UserTransaction getUserTransaction() throws Exception {
        try {
            RoiProperties rp = new RoiProperties();
            String jndiName = rp.getUserTransactionJndiName();
            UserTransaction userTa = (UserTransaction) PortableRemoteObject.narrow(EJBHomeHolder.getHome(jndiName),
                    UserTransaction.class);
            // Applied on every lookup, so each begin and status call resets the timeout to this
            // handler's value.
            userTa.setTransactionTimeout(transactionTimeOut);
            return userTa;
        } catch (Exception e) {
            stat.warning(e);
            // Every lookup failure is reported as this same exception; the cause is only logged.
            throw ExceptionUtils.get("No UserConnection", "valdator.roi.remote.exception.UserNotConnected", 33);
        }
    }

    /**
     *
     * View JavaDoc of method {@link RoiTransactionHandler#begin}.<br>
     *
     * @throws Exception If the transaction could not be started.
     */
    public void begin() throws Exception {
        begin(null);
    }

    public void begin(boolean ignoreBackend) throws Exception {
        begin(null, ignoreBackend);
    }

    /**
     * View JavaDoc of method {@link RoiTransactionHandler#begin}.<br>
     *
     * @param ident If ident is not null and there is an active transaction, then a log entry is made about the unexpected transaction.
     * @throws Exception If the transaction could not be started.
     */
    public void begin(String ident) throws Exception {
        begin(ident, false);
    }

    /**
     * View JavaDoc of method {@link RoiTransactionHandler#begin}.<br>
     *
     * @param ident If ident is not null and there is an active transaction, then a log entry is made about the unexpected transaction.
     * @throws Exception If the transaction could not be started.
     */
    public void begin(String ident, boolean ignoreBackend) throws Exception {
        // Set before the lookup, so a failing begin still leaves the handler open and close will
        // attempt an abort.
        stage = Stage.ACTIVE;
        open = true;
        this.ignoreBackend = ignoreBackend;
        try {
            UserTransaction userTa = getUserTransaction();
            // Only warns; an already running transaction is joined, not treated as an error.
            if (ident != null && userTa.getStatus() != Status.STATUS_NO_TRANSACTION) {
                stat.warning("Attention: Transaction is active, but should not be: " + ident);
            }
            // Starts a transaction only when neither the container nor this class knows one on
            // this thread; otherwise this handler joins and myTransaction stays false, so its end
            // and abort do nothing.
            if (userTa.getStatus() == Status.STATUS_NO_TRANSACTION && !isTransactionActive()) {
                synchronized (syncObj) {
                    counter++;
                }
                synchronized (transactionActiveThread) {
                    if (transactionActiveThread.contains(getTransactionId())) {
                        stat.warning(new Exception("Transaction is already active!!! " + getTransactionId()));
                    } else {
                        transactionActiveThread.add(getTransactionId());
                    }
                }
                // Registered in transactionActiveThread before begin, so if begin throws the entry
                // stays and the next begin on this thread warns.
                userTa.begin();
                myTransaction = true;
                synchronized (syncObj) {
                    transId++;
                    // Maps the thread id to a new internal id, e.g. a transId of 1000 becomes 1001
                    // and this thread's id maps to 1001.
                    transactionIds.put(getTransactionId(), transId);
                    Map<String, Object> transCache = new HashMap<>();
                    transactionCache.put(getTransactionId(), transCache);
                }
                TransactionTracker.beginTransaction(ident, "Transaction start: " + new Date() + ", used timeout: "
                        + transactionTimeOut + ", threadName: " + Thread.currentThread().getName() + ", transCounter: "
                        + counter);
                // Publishes the handler only when it owns a new transaction; joining handlers are
                // not visible through getThreadTransaction.
                handleBegin();
            }
        } catch (Exception e) {
            stat.warning(e);
            throw ExceptionUtils.get(e);
        }
    }

    /**
     * View JavaDoc of method {@link RoiTransactionHandler#abortInternal}.<br>
     * This system method performs the user part of a rollback.
     */
    private void abortInternal(UserTransaction userTa) throws Exception {
        try {
            try {
                // Already counted down and ended by the container when a commit in end failed.
                boolean rolledBack = userTa.getStatus() == Status.STATUS_NO_TRANSACTION;
                synchronized (syncObj) {
                    // Decremented before the rollback, so the counter drops even if the rollback
                    // throws.
                    if (!rolledBack) {
                        counter--;
                    }
                }
                synchronized (transactionActiveThread) {
                    if (transactionActiveThread.contains(getTransactionId())) {
                        transactionActiveThread.remove(getTransactionId());
                    } else if (!rolledBack) {
                        stat.warning(new Exception("Transaction is no more active (abort)!!! " + getTransactionId()));
                    }
                }
                if (counter < 0) {
                    stat.warning(new Exception("abortTransaction: counter is below 0: " + counter));
                }
                if (!rolledBack) {
                    userTa.rollback();
                }
                // Skipped when rollback throws, leaving myTransaction set.
                cleanUpTransactionHandler();
            } finally {
                // These steps run whether or not the rollback succeeded, and each one is isolated
                // so a failure cannot skip the rest.
                try {
                    if (!ignoreBackend && BackendHelper.backendInterface != null) {
                        BackendHelper.backendInterface.rollback();
                    }
                } catch (Exception e) {
                    stat.error().exception(e).send("Backend rollback problem");
                }
                try {
                    TransactionTracker.endTransaction();
                } catch (Exception e) {
                    stat.warning(e);
                }
                try {
                    SuperObjectClientCachedBean.invalidateTransactionCache(false);
                } catch (Exception e) {
                    stat.warning(e);
                }
                // Removed last, so isTransactionActive stays true while the backend and caches are
                // rolled back.
                transactionIds.remove(getTransactionId());
                transactionCache.remove(getTransactionId());
            }
        } catch (Exception e) {
            stat.warning(e);
            throw ExceptionUtils.get(e);
        }
    }


    /**
     * View JavaDoc of method {@link RoiTransactionHandler#getTransactionId}.<br>
     * Returns the unique transaction id of the current thread, which is used to identify a transaction.
     *
     * @return the current transaction id
     */
    public static String getTransactionId() {
        // The id is the thread id, so one thread can own at most one tracked transaction and ids
        // are reused by later threads.
        return "" + Thread.currentThread().getId();
    }

    /**
     * View JavaDoc of method {@link RoiTransactionHandler#isTransactionActive}.<br>
     *
     * @return true if a transaction is active at this moment.
     */
    public static boolean isTransactionActive() {
        return transactionCache.containsKey(getTransactionId());
    }


    /**
     * View JavaDoc of method {@link RoiTransactionHandler#isTransactionActive}.<br>
     *
     * @param transactionId the transaction id of an active transaction
     * @return true if a transaction is active at this moment.
     */
    public static boolean isTransactionActive(String transactionId) {
        return transactionCache.containsKey(transactionId);
    }

    /**
     * View JavaDoc of method {@link RoiTransactionHandler#getTransactionCache}.<br>
     *
     * @return Transaction cache of the current thread.
     */
    public static Map<String, Object> getTransactionCache() {
        return transactionCache.get(getTransactionId());
    }

    /**
     * Also discards every registered callback, so a handler reused for a new begin starts without
     * callbacks.
     */
    private void clear() {
        open = false;
        attributes.clear();

        beforeCommit.clear();
        beforeCommitList.clear();
        whileCommit.clear();
        whileCommitList.clear();
        afterCommit.clear();
        afterCommitList.clear();
        finishedCommit.clear();
        finishedCommitList.clear();
        beforeRollback.clear();
        beforeRollbackList.clear();
        whileRollback.clear();
        whileRollbackList.clear();
        afterRollback.clear();
        afterRollbackList.clear();
        cleanUpList.clear();
    }

    /**
     * View JavaDoc of method {@link RoiTransactionHandler#getMyEndingTransaction}.<br>
     *
     * @return the user transaction if it was started by this handler, is still running (or was ended by a failed
     *         commit in end) and is not already being ended in this thread; null otherwise.
     */
    private UserTransaction getMyEndingTransaction() throws Exception {
        // Handlers that joined an outer transaction never commit or roll it back.
        if (!myTransaction) {
            return null;
        }

        UserTransaction userTa = getUserTransaction();
        // After a failed commit in end the container has already ended the transaction, but the
        // abort must still run its rollback steps and callbacks.
        if (userTa.getStatus() == Status.STATUS_NO_TRANSACTION && stage != Stage.WHILE_COMMIT) {
            return null;
        }

        synchronized (transactionEndingCache) {
            if (transactionEndingCache.contains(getTransactionId())) {
                return null;
            }
            // Marks the thread as ending; releaseMyEndingTransaction must run on every path or
            // later end and abort calls on this thread return null.
            transactionEndingCache.add(getTransactionId());
        }
        return userTa;
    }

    private void releaseMyEndingTransaction() {
        synchronized (transactionEndingCache) {
            transactionEndingCache.remove(getTransactionId());
        }
    }

    /**
     * View JavaDoc of method {@link RoiTransactionHandler#end}.<br>
     *
     * @throws Exception if an error occurs.
     */
    public void end() throws Exception {
        UserTransaction userTa = getMyEndingTransaction();
        if (userTa == null) {
            return;
        }
        try {
            try {
                // Before-commit callbacks run first, so a throwing callback prevents the commit
                // and leads to the abort below.
                beforeEnd();
                endInternal(userTa);
            } finally {
                // Released before afterEnd and before the catch, so the abort in the catch can
                // claim the transaction again.
                releaseMyEndingTransaction();
            }
            afterEnd();
        } catch (Throwable t) {
            try {
                // Also reached when afterEnd throws after a successful commit; then myTransaction
                // is false and this abort does nothing.
                abort();
            } catch (Throwable u) {
                // ok, it's necessary to use try and catch here
            }
            // The original failure is rethrown; errors from the rollback attempt are dropped.
            throw t;
        } finally {
            clear();
        }
    }

    /**
     * Ends the current transaction with a rollback.
     */
    public void abort() throws Exception {
        UserTransaction userTa = getMyEndingTransaction();
        if (userTa == null) {
            return;
        }
        try {
            try {
                try {
                    // Rollback must proceed even if a callback throws despite being declared safe.
                    beforeAbort();
                } catch (Exception e) {
                    stat.warning().exception(e).send("beforeRollback handler violated its contract by throwing an exception");
                }
                abortInternal(userTa);
            } finally {
                releaseMyEndingTransaction();
            }
            afterAbort();
        } finally {
            clear();
        }
    }

    /**
     * View JavaDoc of method {@link RoiTransactionHandler#endInternal}.<br>
     * This method ends the current transaction by a commit.
     */

    private void endInternal(UserTransaction userTa) throws Exception {
        try {
            try {
                // Failures are only logged so the commit still goes ahead.
                TransactionController.beginCommit();
            } catch (Exception e) {
                stat.warning(e);
            }
            try {
                if (!ignoreBackend && BackendHelper.backendInterface != null) {
                    // Runs before the counter change, so a preCommit failure skips the container
                    // commit and the backend commit; end then attempts an abort.
                    BackendHelper.backendInterface.preCommit();
                }
                synchronized (syncObj) {
                    counter--;
                }
                synchronized (transactionActiveThread) {
                    if (transactionActiveThread.contains(getTransactionId())) {
                        transactionActiveThread.remove(getTransactionId());
                    } else {
                        stat.warning(new Exception("Transaction is no more active (end)!!! " + getTransactionId()));
                    }
                }
                if (counter < 0) {
                    stat.warning(new Exception("endTransaction: counter is below 0: " + counter));
                }
                // If commit throws, the finally block skips the backend commit but still clears the
                // caches, and end then attempts an abort.
                userTa.commit();
                cleanUpTransactionHandler();
            } finally {
                try {
                    // Only after a successful container commit; otherwise the abort rolls the backend back.
                    if (!myTransaction && !ignoreBackend && BackendHelper.backendInterface != null) {
                        BackendHelper.backendInterface.commit();
                    }
                } catch (Exception e) {
                    stat.error(e, "Backend commit problem");
                }
                try {
                    TransactionController.endCommit();
                } catch (Exception e) {
                    stat.warning(e);
                }
                try {
                    // true here versus false in the rollback path tells the client cache whether
                    // the transaction committed.
                    SuperObjectClientCachedBean.invalidateTransactionCache(true);
                } catch (Exception e) {
                    stat.warning(e);
                }
                try {
                    TransactionTracker.endTransaction();
                } catch (Exception e) {
                    stat.warning(e);
                }
                transactionIds.remove(getTransactionId());
                transactionCache.remove(getTransactionId());
            }
        } catch (Exception e) {
            stat.warning(e);
            throw ExceptionUtils.get(e);
        }
    }

    private void cleanUpTransactionHandler() {
        myTransaction = false;
        ignoreBackend = false;
    }

    /**
     * View JavaDoc of method {@link RoiTransactionHandler#getTransactionInternalId}.<br>
     *
     * @return internal id of the current transaction
     */
    public static long getTransactionInternalId() {
        // Outside a transaction a fresh id is drawn on every call, so two calls return different
        // numbers.
        Long id = transactionIds.get(getTransactionId());
        if (id == null) {
            synchronized (syncObj) {
                return transId++;
            }
        }
        return id;
    }

    /**
     * View JavaDoc of method {@link RoiTransactionHandler#getStatusString}.<br>
     *
     * @return the current status of the transaction.
     */
    public String getStatusString() throws Exception {
        return getStatusString(getUserTransaction());
    }

    /**
     * View JavaDoc of method {@link RoiTransactionHandler#getStatusString}.<br>
     *
     * @param userTa - the user transaction of the current transaction
     * @return the current status of the transaction.
     */
    public String getStatusString(UserTransaction userTa) throws Exception {
        try {
            switch (userTa.getStatus()) {
                case Status.STATUS_ACTIVE:
                    return "STATUS_ACTIVE";
                case Status.STATUS_MARKED_ROLLBACK:
                    return "STATUS_MARKED_ROLLBACK";
                case Status.STATUS_PREPARED:
                    return "STATUS_PREPARED";
                case Status.STATUS_COMMITTED:
                    return "STATUS_COMMITTED";
                case Status.STATUS_ROLLEDBACK:
                    return "STATUS_ROLLEDBACK";
                case Status.STATUS_UNKNOWN:
                    return "STATUS_UNKNOWN";
                case Status.STATUS_NO_TRANSACTION:
                    return "STATUS_NO_TRANSACTION";
                case Status.STATUS_PREPARING:
                    return "STATUS_PREPARING";
                case Status.STATUS_COMMITTING:
                    return "STATUS_COMMITTING";
                case Status.STATUS_ROLLING_BACK:
                    return "STATUS_ROLLING_BACK";
                default:
                    return "STATUS_UNKNOWN : " + userTa.getStatus();
            }
        } catch (Exception e) {
            stat.warning(e);
            throw ExceptionUtils.get(e);
        }
    }

    /**
     * View JavaDoc of method {@link RoiTransactionHandler#getThreadTransaction}.<br>
     *
     * @return the handler whose transaction is running in the current thread, or null.
     */
    public static RoiTransactionHandler getThreadTransaction() {
        // Null outside a transaction and after the after-commit or after-rollback phase starts.
        return threadTransactions.get().value;
    }

    /**
     * Explicit callbacks sit in ident-keyed maps, run in first-registration order, then the
     * unkeyed lists run in insertion order.
     */
    private final Map<String, Handler> beforeCommit = new LinkedHashMap<>();
    private final List<Handler> beforeCommitList = new ArrayList<>();

    private final Map<String, SafeHandler> whileCommit = new LinkedHashMap<>();
    private final List<SafeHandler> whileCommitList = new ArrayList<>();
    private final Map<String, Handler> afterCommit = new LinkedHashMap<>();
    private final Map<String, Handler> finishedCommit = new LinkedHashMap<>();

    private final List<Handler> afterCommitList = new ArrayList<>();
    private final List<Handler> finishedCommitList = new ArrayList<>();

    private final Map<String, SafeHandler> beforeRollback = new LinkedHashMap<>();
    private final List<SafeHandler> beforeRollbackList = new ArrayList<>();

    private final Map<String, SafeHandler> whileRollback = new LinkedHashMap<>();
    private final List<SafeHandler> whileRollbackList = new ArrayList<>();

    private final Map<String, Handler> afterRollback = new LinkedHashMap<>();
    private final List<Handler> afterRollbackList = new ArrayList<>();

    private final List<SafeHandler> cleanUpList = new ArrayList<>();

    /**
     * View JavaDoc of method {@link RoiTransactionHandler#beforeCommit}.<br>
     *
     * @param ident Ident for this event. Null means the handler is non-explicit. Explicit means an ident is not null.
     * @param handler {@link Handler} to be called.
     */
    public void beforeCommit(String ident, Handler handler) {
        if (ident == null) {
            beforeCommitList.add(handler);
        } else {
            beforeCommit.put(ident, handler);
        }
    }

    /**
     * View JavaDoc of method {@link RoiTransactionHandler#whileCommit}.<br>
     *
     * @param ident Ident for this event. Null means the handler is non-explicit. Explicit means an ident is not null.
     * @param handler {@link Handler} to be called.
     */
    public void whileCommit(String ident, SafeHandler handler) {
        if (ident == null) {
            whileCommitList.add(handler);
        } else {
            whileCommit.put(ident, handler);
        }
    }

    /**
     * View JavaDoc of method {@link RoiTransactionHandler#afterCommit}.<br>
     *
     * @param ident Ident for this event. Null means the handler is non-explicit. Explicit means an ident is not null.
     * @param handler {@link Handler} to be called.
     */
    public void afterCommit(String ident, Handler handler) {
        if (ident == null) {
            afterCommitList.add(handler);
        } else {
            afterCommit.put(ident, handler);
        }
    }

    /**
     * View JavaDoc of method {@link RoiTransactionHandler#finishedCommit}.<br>
     *
     * @param ident Ident for this event. Null means the handler is non-explicit. Explicit means an ident is not null.
     * @param handler {@link Handler} to be called.
     */
    public void finishedCommit(String ident, Handler handler) {
        if (ident == null) {
            finishedCommitList.add(handler);
        } else {
            finishedCommit.put(ident, handler);
        }
    }

    /**
     * View JavaDoc of method {@link RoiTransactionHandler#beforeRollback}.<br>
     *
     * @param ident Ident for this event. Null means the handler is non-explicit. Explicit means an ident is not null.
     * @param handler {@link Handler} to be called.
     */
    public void beforeRollback(String ident, SafeHandler handler) {
        if (ident == null) {
            beforeRollbackList.add(handler);
        } else {
            beforeRollback.put(ident, handler);
        }
    }

    /**
     * View JavaDoc of method {@link RoiTransactionHandler#whileRollback}.<br>
     *
     * @param ident Ident for this event. Null means the handler is non-explicit. Explicit means an ident is not null.
     * @param handler {@link Handler} to be called.
     */
    public void whileRollback(String ident, SafeHandler handler) {
        if (ident == null) {
            whileRollbackList.add(handler);
        } else {
            whileRollback.put(ident, handler);
        }
    }

    /**
     * View JavaDoc of method {@link RoiTransactionHandler#afterRollback}.<br>
     *
     * @param ident Ident for this event. Null means the handler is non-explicit. Explicit means an ident is not null.
     * @param handler {@link Handler} to be called.
     */
    public void afterRollback(String ident, Handler handler) {
        if (ident == null) {
            afterRollbackList.add(handler);
        } else {
            afterRollback.put(ident, handler);
        }
    }

    /**
     * View JavaDoc of method {@link RoiTransactionHandler#onCleanUp}.<br>
     *
     * @param handler a {@link SafeHandler}, which should be applied at cleaning the transaction.
     */
    public void onCleanUp(SafeHandler handler) {
        // Cleanup callbacks run after the after-phase callbacks even when one of them throws.
        cleanUpList.add(handler);
    }

    /**
     * View JavaDoc of method {@link RoiTransactionHandler#handleBegin}.<br>
     * Saves this transaction as the current in the ThreadLocal.
     */
    private void handleBegin() {
        threadTransactions.get().value = this;
    }

    private void beforeEnd() throws Exception {
        stage = Stage.BEFORE_COMMIT;
        // Stage is updated before each group so callbacks can read which phase is running.
        for (Handler handler : beforeCommit.values()) {
            handler.run();
        }
        for (Handler handler : beforeCommitList) {
            handler.run();
        }

        stage = Stage.WHILE_COMMIT;
        for (SafeHandler handler : whileCommit.values()) {
            handler.run();
        }
        for (SafeHandler handler : whileCommitList) {
            handler.run();
        }
    }

    private void afterEnd() throws Exception {
        try {
            // Cleared first, so after-commit callbacks that begin a new transaction can register
            // their own handler.
            threadTransactions.get().value = null;

            for (Handler handler : afterCommit.values()) {
                handler.run();
            }
            for (Handler handler : afterCommitList) {
                handler.run();
            }
            for (Handler handler : finishedCommit.values()) {
                handler.run();
            }
            for (Handler handler : finishedCommitList) {
                handler.run();
            }

            // Left at WHILE_COMMIT when a callback throws.
            stage = null;
        } finally {
            for (SafeHandler handler : cleanUpList) {
                handler.run();
            }
        }
    }

    private void beforeAbort() {
        stage = Stage.BEFORE_ROLLBACK;
        for (SafeHandler handler : beforeRollback.values()) {
            handler.run();
        }
        for (SafeHandler handler : beforeRollbackList) {
            handler.run();
        }

        stage = Stage.WHILE_ROLLBACK;
        for (SafeHandler handler : whileRollback.values()) {
            handler.run();
        }
        for (SafeHandler handler : whileRollbackList) {
            handler.run();
        }
    }

    private void afterAbort() throws Exception {
        try {
            // Cleared before the callbacks, as in afterEnd.
            threadTransactions.get().value = null;

            for (Handler handler : afterRollback.values()) {
                handler.run();
            }
            for (Handler handler : afterRollbackList) {
                handler.run();
            }

            stage = null;
        } finally {
            for (SafeHandler handler : cleanUpList) {
                handler.run();
            }
        }
    }

    public Object get(Object key) {
        return attributes.get(key);
    }

    public Object put(String key, Object value) {
        return attributes.put(key, value);
    }

    public Object remove(Object key) {
        return attributes.remove(key);
    }
}
