/*
 * Reports the text index queue sizes read from the ToTextIndexInfo singleton as five INFO details:
 * the total of three queues, the current loop, and each queue on its own. It keeps no state
 * besides the inherited details and status, and the singleton sits in the search engine's "Checks"
 * group.
 */
package valdator.roi.statistic.searchengine;

import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.StatisticDetail;
import valdator.commons.statistic.SystemCheck;
import valdator.commons.statistic.SystemTaskException;
import valdator.roi.ejb.mbeans.ToTextIndexInfo;

import java.util.Map;

public class IndexQueueCheck
  extends SystemCheck
{
  public String getDescription()
  {
    return "Index queue info";
  }

  public String getShortDescription()
  {
    return "Index queue info";
  }

  private static final IndexQueueCheck instance = new IndexQueueCheck(SearchEngineStatistic.getInstance().getGroup("Checks"));

  protected IndexQueueCheck(Statistic parent)
  {
    super(parent);
  }

  public static IndexQueueCheck getInstance()
  {
    return instance;
  }

  public void performCheck(Map<String, Object> args)
    throws SystemTaskException
  {
    // Set first and never changed, so the check's status is OK whenever the readings succeed; the
    // details themselves are only INFO.
    this.performanceStatus = Statistic.PerformanceStatus.OK;
    try
    {
      ToTextIndexInfo ttii = ToTextIndexInfo.getInstance();

      StatisticDetail detail = new StatisticDetail();
      details.add(detail);
      // The cast binds to the first term only, and the other two are widened when added; for
      // example, queues of 3, 5 and 2 give 10.0.
      detail.actualValue = (double) ttii.getTextIndexQueue()+ttii.getTextIndexQueue1()+ttii.getTextIndexQueue2();
      detail.title = "Queue";
      detail.detail = "Total amount of index queue entries";
      detail.performanceStatus = Statistic.PerformanceStatus.INFO;
      detail.referenceValue = 0.0;

      detail = new StatisticDetail();
      details.add(detail);
      detail.actualValue = (double) ttii.getActIndexQueue();
      detail.title = "Current loop";
      detail.detail = "Amount of current index loop";
      detail.performanceStatus = Statistic.PerformanceStatus.INFO;
      detail.referenceValue = 0.0;

      detail = new StatisticDetail();
      details.add(detail);
      // The display titles count from 1 while the getters do not: Queue 1 reads getTextIndexQueue,
      // Queue 2 reads getTextIndexQueue1 and Queue 3 reads getTextIndexQueue2.
      detail.actualValue = (double) ttii.getTextIndexQueue();
      detail.title = "Queue 1";
      detail.detail = "Index queue for creates";
      detail.performanceStatus = Statistic.PerformanceStatus.INFO;
      detail.referenceValue = 0.0;

      detail = new StatisticDetail();
      details.add(detail);
      detail.actualValue = (double) ttii.getTextIndexQueue1();
      detail.title = "Queue 2";
      detail.detail = "Index queue for updates";
      detail.performanceStatus = Statistic.PerformanceStatus.INFO;
      detail.referenceValue = 0.0;

      detail = new StatisticDetail();
      details.add(detail);
      detail.actualValue = (double) ttii.getTextIndexQueue2();
      detail.title = "Queue 3";
      detail.detail = "Index queue for path updates";
      detail.performanceStatus = Statistic.PerformanceStatus.INFO;
      detail.referenceValue = 0.0;
    }
    catch(Exception e)
    {
      throw new SystemTaskException("Error getting index queue info", e);
    }
  }
}
