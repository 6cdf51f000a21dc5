/*
 * Eager singleton for the time-phased actions area, starting in NOT_STARTED_YET status; per-action
 * entries from TimePhasedActionSubStatistic hang under its "Sub Statistics" group.
 */
package valdator.roi.statistic.timephasedactions;

import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.SystemStatistic;

public class TimePhasedActionStatistic extends SystemStatistic {
  private static final TimePhasedActionStatistic instance = new TimePhasedActionStatistic();

  protected TimePhasedActionStatistic() {
    setServiceStatus(Statistic.ServiceStatus.NOT_STARTED_YET);
  }

  public static TimePhasedActionStatistic getInstance() {
    return instance;
  }

  @Override
  public String getDescription() {
    return "Active Folders / Time-Phased Actions";
  }

  @Override
  public String getShortDescription() {
    return "Active Folders";
  }
}
