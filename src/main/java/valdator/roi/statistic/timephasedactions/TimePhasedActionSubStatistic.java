/*
 * Keeps one statistic per time-phased action name. Each one is created lazily beneath the "Sub
 * Statistics" group of TimePhasedActionStatistic and stays cached in a static concurrent map for
 * the life of the class.
 */
package valdator.roi.statistic.timephasedactions;

import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.SystemStatistic;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

public class TimePhasedActionSubStatistic extends SystemStatistic {
  private static final Map<String, TimePhasedActionSubStatistic> instances = new ConcurrentHashMap<>();
  private final String tpaName;
  private static Object sync = new Object();

  /**
   * Double-checked creation: the lock-free read serves names already created, and the second
   * lookup inside the lock stops two threads that both missed from creating and registering two
   * entries for one name. A null name makes ConcurrentHashMap.get throw NullPointerException.
   */
  public static TimePhasedActionSubStatistic getInstance(String tpaName) {
    TimePhasedActionSubStatistic subStat = instances.get(tpaName);
    if (subStat == null) {
      synchronized (sync) {
        subStat = instances.get(tpaName);
        if (subStat == null) {
          subStat = new TimePhasedActionSubStatistic(tpaName, TimePhasedActionStatistic.getInstance().getGroup("Sub Statistics"));
          instances.put(tpaName, subStat);
        }
      }
    }
    return subStat;
  }

  private TimePhasedActionSubStatistic(String tpaName, Statistic parent) {
    super(tpaName, parent);
    this.tpaName = tpaName;
  }

  @Override
  public String getDescription() {
    return "Action: " + tpaName;
  }

  @Override
  public String getShortDescription() {
    return "Action: " + tpaName;
  }
}
