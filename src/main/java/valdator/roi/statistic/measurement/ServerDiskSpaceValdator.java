package valdator.roi.statistic.measurement;

import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.measurement.Histogram;
import valdator.commons.statistic.measurement.WatchableMeasurement;

import java.io.File;

/**
 * Histogram of usable space on the filesystem holding the directory three levels above the JBoss
 * server home. It is reported in megabytes with total space as the maximum, and alarms below 1024
 * MB.
 */
public class ServerDiskSpaceValdator extends Histogram
{
    private static final long MEGABYTE = (long) 1024 * 1024;
    private static final long FREE_MEMORY_CRITICAL = 1024;

    public static final String SERVER_HOME_ENV = "jboss.server.home.dir";

    private String home;

    public ServerDiskSpaceValdator()
    {
        super(false, "Server Free Disk Space (valdator base)", "MB");

        String serverHome = System.getProperty(SERVER_HOME_ENV);
        // The path is fixed once here. For example, "/opt/srv/server/default" becomes
        // "/opt/srv/server/default/../../..", which resolves to "/opt". If the property is unset,
        // the string is "null/../../..", resolved against the working directory.
        home = serverHome + "/../../..";
    }

    public long getValue()
    {
        // Nothing is normalized, because getUsableSpace only needs a path on the target partition.
        return new File(home).getUsableSpace() / MEGABYTE; // MB
    }

    public long getMaximum()
    {
        return new File(home).getTotalSpace() / MEGABYTE; // MB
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
