/*
 * Wraps the SearchStatistic singleton in a DocumentServiceStatisticHolder, handing it in as both
 * constructor arguments, with no state of its own.
 */
package valdator.roi.statistic.searchengine;

import valdator.documentservice.client.common.DocumentServiceStatisticHolder;

@SuppressWarnings("serial")
public class DocumentServiceSearchEngineSearchSystemStatistic
	extends DocumentServiceStatisticHolder
{
  public DocumentServiceSearchEngineSearchSystemStatistic()
  {
    super(SearchStatistic.getInstance(),SearchStatistic.getInstance());
  }
}
