/*
 * Registers one singleton statistic for content extraction under the search engine's "Sub
 * Statistics" group, with three histograms for the create, update and path-update queue sizes.
 * Each histogram gets a default condition on its value being greater than 1000, the same figure as
 * the MAX_ fields. The labels repeat the MEASUREMENT_ constants word for word, so the constants
 * match the registered measurement names.
 */
package valdator.roi.statistic.searchengine;

import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.SystemStatistic;
import valdator.commons.statistic.measurement.Histogram;
import valdator.commons.statistic.measurement.WatchableMeasurement;

public class ContentIndexStatistic
  extends SystemStatistic
{
  public static final String MEASUREMENT_QUEUE_SIZE_CREATES = "Content queue size: Creates (number of new objects in index)";
  public static final String MEASUREMENT_QUEUE_SIZE_UPDATES = "Content queue size: Updates (number of updated objects in index)";
  public static final String MEASUREMENT_QUEUE_SIZE_PATH_UPDATES = "Content queue size: Path Updates (number of reindexed or moved objects in index)";
  private static final long MAX_CREATES = 1000L;
  private static final long MAX_UPDATES = 1000L;
  private static final long MAX_PATH_UPDATES = 1000L;

  public String getDescription()
  {
    return "Content extraction statistics";
  }

  public String getShortDescription()
  {
    return "Content extraction";
  }

  /**
   * Creating the instance first initializes SearchEngineStatistic, so the parent group exists
   * before this statistic is attached.
   */
  private static final ContentIndexStatistic instance = new ContentIndexStatistic(SearchEngineStatistic.getInstance().getGroup("Sub Statistics"));

  private ContentIndexStatistic(Statistic parent)
  {
    super(parent);
  }

  public static ContentIndexStatistic getInstance()
  {
    return instance;
  }

  /**
   * Must follow the instance field, since static initializers run in text order and instance would
   * still be null above it.
   */
  static
  {
    instance.addMeasurement(new Histogram(false, "Content queue size: Creates (number of new objects in index)").setDefaultCondition(new WatchableMeasurement.Condition("value", WatchableMeasurement.Operator.GREATER, 1000L)));

    instance.addMeasurement(new Histogram(false, "Content queue size: Updates (number of updated objects in index)").setDefaultCondition(new WatchableMeasurement.Condition("value", WatchableMeasurement.Operator.GREATER, 1000L)));

    instance.addMeasurement(new Histogram(false, "Content queue size: Path Updates (number of reindexed or moved objects in index)").setDefaultCondition(new WatchableMeasurement.Condition("value", WatchableMeasurement.Operator.GREATER, 1000L)));
  }
}
