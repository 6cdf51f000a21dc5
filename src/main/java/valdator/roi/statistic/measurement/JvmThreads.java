package valdator.roi.statistic.measurement;

import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.measurement.Histogram;
import valdator.commons.statistic.measurement.WatchableMeasurement;

/**
 * Histogram of the live thread count, sampled on each tick. getMaximum returns the current count.
 */
public class JvmThreads extends Histogram
{
    private static final long THREADS_CRITICAL = 1000000;

    public JvmThreads()
    {
        super(false, "JVM Threads");
    }

    public long getValue()
    {
        // Thread.activeCount is an estimate, limited to the calling thread's group and its
        // subgroups.
        return Thread.activeCount();
    }

    @Override
    public long getMaximum()
    {
        return getValue();
    }

    @Override
    public void onTick(Statistic parent)
    {
        super.onTick(parent);
        set(getValue());
    }

    @Override
    public void loadDefaults()
    {
        // Default alarm fires when the count exceeds 1,000,000.
        this.addCondition(new WatchableMeasurement.Condition("value", WatchableMeasurement.Operator.GREATER, THREADS_CRITICAL));
    }
}
