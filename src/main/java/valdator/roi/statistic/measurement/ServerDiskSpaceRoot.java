package valdator.roi.statistic.measurement;

import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.measurement.Histogram;
import valdator.commons.statistic.measurement.WatchableMeasurement;

import java.io.File;

/**
 * Histogram of usable space on the filesystem root in megabytes, with total space as the maximum.
 * It alarms below 1024 MB.
 */
public class ServerDiskSpaceRoot extends Histogram
{
    private static final long MEGABYTE = (long) 1024 * 1024;
    private static final long FREE_MEMORY_CRITICAL = 1024;

    public ServerDiskSpaceRoot()
    {
        // The label embeds the root's absolute path, computed once at construction.
        super(false, "Server Free Disk Space (" + new File("/").getAbsolutePath() + ")", "MB");
    }

    public long getValue()
    {
        // Integer division truncates, so 1,610,612,736 usable bytes read as 1536 MB, which is
        // above the 1024 MB alarm level.
        return new File("/").getUsableSpace() / MEGABYTE; // MB
    }

    public long getMaximum()
    {
        return new File("/").getTotalSpace() / MEGABYTE; // MB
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
