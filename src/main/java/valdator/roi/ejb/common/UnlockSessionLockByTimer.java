/*
 * Unlocks global objects once a registered deadline passes: a table maps object id to deadline in
 * milliseconds, and a one-second timer checks every expired entry.
 */
package valdator.roi.ejb.common;

import valdator.commons.cron.SystemTimer;
import valdator.commons.statistic.SystemStatistic;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.statistic.SessionControllerStatistic;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UnlockSessionLockByTimer{
  private static final String ME = "UnlockSessionLockByTimer";
  private static final Map<Long,Long> unlockTable = new ConcurrentHashMap<>();
  private static final SystemStatistic stat = SessionControllerStatistic.getInstance();
  
  static {
    SystemTimer.ofPeriod(1000).name(ME).call(()-> {
      final long now = System.currentTimeMillis();
      // Iterates over a copy so registrations and removals made during the scan don't interfere
      // with the loop.
      for(final Map.Entry<Long,Long> entry : new HashMap<Long,Long>(unlockTable).entrySet()) {
        if(entry.getValue()>now) continue;
        try {
          final GlobalObjectClientBean obj = SessionControllerAdmin.getService(ME).getGlobalObjectById(entry.getKey());
          // Only objects still in lock state 4 are unlocked. An expired entry is removed once it has
          // been checked, unless it was registered again with a new deadline in the meantime.
          if(obj.getLockState() == 4) {
            stat.debug().object(obj).send("Auto-unlocking");
            obj.unlock();
          }
          unlockTable.remove(entry.getKey(), entry.getValue());
        }
        catch (final Exception e) {
          // On any failure the entry is removed unconditionally, so it is not tried again.
          stat.error(e);
          unlockTable.remove(entry.getKey());
        }
      }
    });
  }

  public static void registerLock(GlobalObjectClientBean obj, long timeInMs) throws Exception {
    // A later call for the same id replaces the deadline; for example, timeInMs 30000 sets it 30
    // seconds from now.
    unlockTable.put(obj.getId(), System.currentTimeMillis()+timeInMs);
  }
  
  public static void unregisterLock(GlobalObjectClientBean obj) throws Exception {
    unlockTable.remove(obj.getId());
  }
}
