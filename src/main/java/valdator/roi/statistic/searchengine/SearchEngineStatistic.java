/*
 * Supplies the root statistic for the search engine and indexing service: a parentless singleton
 * with service status NONE, whose "Sub Statistics" and "Checks" groups hold the index, content and
 * check entries.
 */
package valdator.roi.statistic.searchengine;

import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.SystemStatistic;

public class SearchEngineStatistic
  extends SystemStatistic
{
  private static final SearchEngineStatistic instance = new SearchEngineStatistic();

  public String getDescription()
  {
    return "Search Engine / Indexing Service";
  }

  public String getShortDescription()
  {
    return "Search Engine";
  }

  protected SearchEngineStatistic()
  {
    super(null);

    this.setServiceStatus(Statistic.ServiceStatus.NONE);
  }

  public static SearchEngineStatistic getInstance()
  {
    return instance;
  }
}
