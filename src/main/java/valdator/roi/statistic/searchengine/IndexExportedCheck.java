/*
 * Checks how a Lucene-based search engine is set up by reading two configuration subtrees and
 * reporting whether the index is exported to the file system and whether realtime indexing is on.
 * For any other engine it reports only an info entry. Results go into the inherited details list
 * and performanceStatus, and the singleton sits in the search engine's "Checks" group.
 */
package valdator.roi.statistic.searchengine;

import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.StatisticDetail;
import valdator.commons.statistic.SystemCheck;
import valdator.commons.statistic.SystemLink;
import valdator.commons.statistic.SystemTaskException;
import valdator.roi.metadb.common.MetaDbAccessor;
import valdator.roi.metadb.util.MetaDbUtil;

import java.util.Map;

public class IndexExportedCheck
  extends SystemCheck
{
  public String getDescription()
  {
    return "Index exported check";
  }

  public String getShortDescription()
  {
    return "Index exported check";
  }

  private static final IndexExportedCheck instance = new IndexExportedCheck(SearchEngineStatistic.getInstance().getGroup("Checks"));

  protected IndexExportedCheck(Statistic parent)
  {
    super(parent);
  }

  public static IndexExportedCheck getInstance()
  {
    return instance;
  }

  private static final String BASE_KEY_SEARCH = "MAIN_MODULE_MANAGEMENT/textindexservice/control";
  private static final String BASE_KEY_INDEX = "MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/indexer";

  public void performCheck(Map<String, Object> args)
    throws SystemTaskException
  {
    MetaDbAccessor mdba = new MetaDbAccessor(getName());
    try
    {
      // Both readers are closed automatically in reverse order, and a failure while opening or
      // closing them reaches the catch below like any read error.
      try(MetaDbUtil mdbIndex = mdba.getReadUtil(BASE_KEY_INDEX);MetaDbUtil mdbSearch = mdba.getReadUtil(BASE_KEY_SEARCH))
      {
        StatisticDetail detail = new StatisticDetail();
        // The detail is added before it is filled, so it stays in the list even if a later read
        // throws.
        details.add(detail);

        // "lucene_1_9" is passed as the fallback value for the SearchEngine key, which selects the
        // Lucene branch.
        String searchEngine = mdbSearch.getString("SearchEngine", "lucene_1_9");
        // The prefix match ignores case: a stored value of Lucene_2_4 becomes lucene_2_4 and takes
        // this branch, while solr takes the else branch.
        if(searchEngine.toLowerCase().startsWith("lucene_"))
        {
          boolean isExported =  mdbIndex.getBoolean("DoExportIndexToFS", false);
          detail.title = "Exported index";
          if(isExported)
          {
            String path = mdbIndex.getString("ExportIndexDirectory", "/opt/valdator/index/exported_index");
            detail.detail = "The index is exported to "+path;
            detail.performanceStatus = Statistic.PerformanceStatus.OK;
          }
          else
          {
            // An index that is not exported is rated CRITICAL, and the entry links to the search
            // engine configuration page.
            detail.detail = "The index is not exported. Please export it, to increase the search and index performance";
            detail.performanceStatus = Statistic.PerformanceStatus.CRITICAL;
            detail.link = new SystemLink();
            detail.link.setDescription("Open index settings");
            detail.link.setLink(SearchEngineSystemConfig.getInstance().getLink());
          }

          StatisticDetail detailRT = new StatisticDetail();
          detailRT.title = "Realtime index";
          boolean rtIndex = mdbSearch.getBoolean("realtimeindexenabled", false);
          if(rtIndex)
          {
            detailRT.detail = "Realtime index is enabled";
            detailRT.performanceStatus = Statistic.PerformanceStatus.OK;
          }
          else
          {
            // Realtime indexing being off rates only WARN, one level milder than an unexported
            // index.
            detailRT.detail = "Realtime index is not enabled, it is recommended to enable it.";
            detailRT.performanceStatus = Statistic.PerformanceStatus.WARN;
            detailRT.link = new SystemLink();
            detailRT.link.setDescription("Open index settings");
            detailRT.link.setLink(SearchEngineSystemConfig.getInstance().getLink());
          }
          details.add(detailRT);

          // The check's overall status combines both details through setLowerState, pairing OK or
          // CRITICAL for export with OK or WARN for realtime.
          this.performanceStatus = setLowerState(detail.performanceStatus, detailRT.performanceStatus);
        }
        else
        {
          detail.title = "Info";
          detail.detail = "You are running solr, so no index exporting is necessary";
          detail.performanceStatus = Statistic.PerformanceStatus.INFO;
          this.performanceStatus = detail.performanceStatus;
        }
      }
    }
    catch(Exception e)
    {
      // Every exception, including those from the readers, is rethrown wrapped, so callers see a
      // single SystemTaskException type.
      throw new SystemTaskException("Error getting index queue info", e);
    }
  }
}
