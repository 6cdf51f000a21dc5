/*
 * Registers the index statistic singleton under the search engine's "Sub Statistics" group with
 * four histograms: queue sizes for creates, updates, path updates and entries bound for the path
 * index. Each gets a default condition on its value being greater than 1000, the figure held in
 * the MAX_ fields, and each label equals the matching MEASUREMENT_ constant.
 */
package valdator.roi.statistic.searchengine;

import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.SystemStatistic;
import valdator.commons.statistic.measurement.Histogram;
import valdator.commons.statistic.measurement.WatchableMeasurement;

public class IndexStatistic
  extends SystemStatistic
{
  public static final String MEASUREMENT_QUEUE_SIZE_CREATES = "Index queue size: Creates";
  public static final String MEASUREMENT_QUEUE_SIZE_UPDATES = "Index queue size: Updates";
  public static final String MEASUREMENT_QUEUE_SIZE_PATH_UPDATES = "Index queue size: Path Updates";
  public static final String MEASUREMENT_QUEUE_SIZE_TO_PATH = "Index queue size: To Path Index";
  private static final long MAX_CREATES = 1000L;
  private static final long MAX_UPDATES = 1000L;
  private static final long MAX_PATH_UPDATES = 1000L;
  private static final long MAX_TO_PATH = 1000L;

  public String getDescription()
  {
    return "Index statistics";
  }

  public String getShortDescription()
  {
    return "Index";
  }

  /**
   * Creating the instance here first initializes SearchEngineStatistic, so getGroup works on a
   * parent that already exists.
   */
  private static final IndexStatistic instance = new IndexStatistic(SearchEngineStatistic.getInstance().getGroup("Sub Statistics"));

  private IndexStatistic(Statistic parent)
  {
    super(parent);
  }

  public static IndexStatistic getInstance()
  {
    return instance;
  }

  /**
   * Placed after the instance field: static parts run top to bottom, so instance is set before
   * measurements are added to it.
   */
  static
  {
    instance.addMeasurement(new Histogram(false, "Index queue size: Creates").setDefaultCondition(new WatchableMeasurement.Condition("value", WatchableMeasurement.Operator.GREATER, 1000L)));

    instance.addMeasurement(new Histogram(false, "Index queue size: Updates").setDefaultCondition(new WatchableMeasurement.Condition("value", WatchableMeasurement.Operator.GREATER, 1000L)));

    instance.addMeasurement(new Histogram(false, "Index queue size: Path Updates").setDefaultCondition(new WatchableMeasurement.Condition("value", WatchableMeasurement.Operator.GREATER, 1000L)));

    instance.addMeasurement(new Histogram(false, "Index queue size: To Path Index").setDefaultCondition(new WatchableMeasurement.Condition("value", WatchableMeasurement.Operator.GREATER, 1000L)));
  }
}
