/*
 * Binds a DocumentServiceStatisticHolder to the SearchStatistic singleton, passing that same
 * instance as both constructor arguments, and adds no state.
 */
package valdator.roi.statistic.searchengine;

import valdator.documentservice.client.common.DocumentServiceStatisticHolder;

@SuppressWarnings("serial")
public class DocumentServiceSearchEngineIndexSystemStatistic
	extends DocumentServiceStatisticHolder
{
  public DocumentServiceSearchEngineIndexSystemStatistic()
  {
    super(SearchStatistic.getInstance(),SearchStatistic.getInstance());
  }
}
