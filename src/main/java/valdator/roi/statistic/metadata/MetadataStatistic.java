/*
 * Provides the root statistic for the metadata service: a singleton with no parent and service
 * status NONE, under which MetadataInheritanceStatistic hangs its sub statistics.
 */
package valdator.roi.statistic.metadata;

import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.SystemStatistic;

public class MetadataStatistic
  extends SystemStatistic
{
  private static final MetadataStatistic instance = new MetadataStatistic();

  public String getDescription()
  {
    return "Metadata Service";
  }

  public String getShortDescription()
  {
    return "Metadata";
  }

  protected MetadataStatistic()
  {
    super(null);

    this.setServiceStatus(Statistic.ServiceStatus.NONE);
  }

  public static MetadataStatistic getInstance()
  {
    return instance;
  }
}
