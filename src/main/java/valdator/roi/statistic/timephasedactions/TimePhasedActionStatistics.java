package valdator.roi.statistic.timephasedactions;

public class TimePhasedActionStatistics {
  // Only ensures the statistic singleton is initialized
  public static void getInstance() {
    TimePhasedActionStatistic.getInstance();
  }
}
