/*
 * Tracks per-thread transactions: each thread gets a set of message ids seen in its transaction,
 * and a shared map records one TransInfoBean per thread. A periodic timer scans that map and dumps
 * the stack traces of all threads to stderr whenever a transaction has run longer than ten
 * minutes.
 */
package valdator.roi.ejb.common;

import valdator.commons.cron.SystemTimer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TransactionTracker {

  private static final ThreadLocal<Set<String>> transactions = new ThreadLocal<Set<String>>();
  private static final Map<String,TransInfoBean> transactionsLog = new ConcurrentHashMap<String,TransInfoBean>();
  
  /**
   * 1000*60*10 = 600000 ms, used both as the timer period and as the age limit.
   */
  private static final long LONG_TRANSACTION_TIME = 1000*60*10;
  
  static {
    SystemTimer.ofPeriod(LONG_TRANSACTION_TIME).call(() -> {
      // A transaction whose start time is before now minus 600000 ms is reported again on each
      // scan until it ends.
      long threshold = System.currentTimeMillis() - LONG_TRANSACTION_TIME;
      for(TransInfoBean tib : getCurrentTransactions()) {
        if(tib.getStartTime() < threshold) {
          try {
            System.err.println("Very long transaction: " + tib.getStackTrace());
            final Map<Thread, StackTraceElement[]> stackTraces = Thread.getAllStackTraces();
            for (final Thread thread : stackTraces.keySet()) {
              System.err.println("Thread: " + thread.getId() + " (" + thread.getName() + ") " + thread.getState() + "");
              for (final StackTraceElement stackTraceElement : stackTraces.get(thread)) {
                System.err.println(stackTraceElement);
              }
              System.err.println("");
            }
          }
          catch (final Exception e) {
            e.printStackTrace(System.err);
          }
        }
      }
    });
  }
  
  private TransactionTracker() {
  }

  public static void beginTransaction(String ident, String addInfo) {
    // Only the first begin on a thread creates the set and log entry; later nested calls keep the
    // original start record.
    if (transactions.get() == null) {
      transactions.set(new HashSet<String>());
      String threadId = getThreadId();
      transactionsLog.put(threadId, new TransInfoBean(threadId, ident, addInfo));
    }
  }

  public static void endTransaction() {
    // Clears both records however many begins preceded it.
    transactions.remove();
    transactionsLog.remove(getThreadId());
  }
  
  public static List<TransInfoBean> getCurrentTransactions() {
    return new ArrayList<TransInfoBean>(transactionsLog.values());
  }

  public static boolean containsMessage(String uniqueMessageId) {
    Set<String> messages = transactions.get();
    return messages != null && messages.contains(uniqueMessageId);
  }
  
  public static void addMessage(String uniqueMessageId) {
    Set<String> messages = transactions.get();
    if (messages != null) {
      messages.add(uniqueMessageId);
    }
  }
  
  private static String getThreadId() {
    return "ThreadId_" + Thread.currentThread().getId();
  }
}
