/*
 * Touches each listed search-engine statistic and check singleton so that their classes load and
 * register their instances.
 */
package valdator.roi.statistic.searchengine;

public class SearchEngineStatisticInitiator
{
  public static void init()
  {
    SearchEngineStatistic.getInstance();
    SearchStatistic.getInstance();
    IndexStatistic.getInstance();
    SearchEngineSystemConfig.getInstance();
    IndexExportedCheck.getInstance();
    IndexQueueCheck.getInstance();
  }
}
