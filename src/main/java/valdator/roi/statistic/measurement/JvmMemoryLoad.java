package valdator.roi.statistic.measurement;

import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.measurement.Histogram;
import valdator.commons.statistic.measurement.WatchableMeasurement;

/**
 * Histogram of JVM free heap in megabytes, with the maximum heap as its upper bound. It alarms
 * when free memory falls below 256 MB.
 */
public class JvmMemoryLoad extends Histogram
{
    private static final long MEGABYTE = (long) 1024 * 1024;
    private static final long FREE_MEMORY_CRITICAL = 256;

    public JvmMemoryLoad()
    {
        super(false, "JVM Free Memory", "MB");
    }

    public long getValue()
    {
        // freeMemory counts only the currently allocated heap. Integer division truncates, so
        // 300,000,000 bytes give 286 MB.
        return Runtime.getRuntime().freeMemory() / MEGABYTE; // MB
    }

    public long getMaximum()
    {
        return Runtime.getRuntime().maxMemory() / MEGABYTE; // MB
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
