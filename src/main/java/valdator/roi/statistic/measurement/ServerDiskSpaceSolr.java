/*
 * Histogram of usable space in a caller-supplied directory, measured in megabytes with total space
 * as the maximum. The name argument appears only in the label. It alarms below 1024 MB.
 */
package valdator.roi.statistic.measurement;

import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.measurement.Histogram;
import valdator.commons.statistic.measurement.WatchableMeasurement;

import java.io.File;

public class ServerDiskSpaceSolr extends Histogram
{
    /**
     * The int product 1,048,576 fits in an int, so this equals the long-typed constants used
     * elsewhere.
     */
    private static final long MEGABYTE = 1024 * 1024;
    private static final long FREE_MEMORY_CRITICAL = 1024;

    private String dir = null;

    public ServerDiskSpaceSolr(String dir, String name)
    {
        super(false, "Solr Free Disk Space (" + name + ")", "MB");
        this.dir = dir;
    }

    public long getValue()
    {
        // dir must be non-null, because new File(null) throws. A path that names no partition
        // makes getUsableSpace return 0, which trips the alarm.
        return new File(dir).getUsableSpace() / MEGABYTE; // MB
    }

    public long getMaximum()
    {
        return new File(dir).getTotalSpace() / MEGABYTE; // MB
    }

    public void onTick(Statistic parent)
    {
        super.onTick(parent);
        this.set(this.getValue());
    }

    public void loadDefaults()
    {
        this.addCondition(new WatchableMeasurement.Condition("value", WatchableMeasurement.Operator.LESS, FREE_MEMORY_CRITICAL));
    }
}
