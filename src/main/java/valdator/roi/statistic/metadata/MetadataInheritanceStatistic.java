/*
 * Sets up one statistic under the "Sub Statistics" group of the metadata service statistic. It
 * carries a single histogram for the attached inheritance queue size, with a default condition on
 * that value being greater than 1000.
 */
package valdator.roi.statistic.metadata;

import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.SystemStatistic;
import valdator.commons.statistic.measurement.Histogram;
import valdator.commons.statistic.measurement.WatchableMeasurement;

public class MetadataInheritanceStatistic
    extends SystemStatistic
{
  public static final String MEASUREMENT_QUEUE_SIZE_ATTACHED = "Metadata inheritance queue size: attached ";
  private static final long MAX_ATTACHED = 1000L;

  public String getDescription()
  {
    return "Metadata inheritance";
  }

  public String getShortDescription()
  {
    return "Inheritance";
  }

  /**
   * Building the instance first initializes MetadataStatistic, so the parent group exists before
   * this statistic is attached to it.
   */
  private static final MetadataInheritanceStatistic instance = new MetadataInheritanceStatistic(MetadataStatistic.getInstance().getGroup("Sub Statistics"));

  private MetadataInheritanceStatistic(Statistic parent)
  {
    super(parent);
  }

  public static MetadataInheritanceStatistic getInstance()
  {
    return instance;
  }

  /**
   * This block must stay below the instance field: static initializers run in text order, so
   * instance is already built when addMeasurement is called.
   */
  static
  {
    instance.addMeasurement(new Histogram(false, "Metadata inheritance queue size: attached ").setDefaultCondition(new WatchableMeasurement.Condition("value", WatchableMeasurement.Operator.GREATER, 1000L)));
  }
}
