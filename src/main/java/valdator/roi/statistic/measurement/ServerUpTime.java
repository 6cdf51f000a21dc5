package valdator.roi.statistic.measurement;

import valdator.commons.cron.Trace;
import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.measurement.Measurement;
import valdator.commons.string.SerializableMap;
import valdator.roi.statistic.ValdatorProcessList;

import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reports time since this class loaded, which stands in for server uptime; it is read live and
 * never stored or reset.
 */
public class ServerUpTime extends Measurement
{
    /**
     * The clock starts when the class loads, not when the JVM starts.
     */
    private static final Instant START_TIME = Instant.now();

    public ServerUpTime()
    {
        super(false, "Server Uptime");
    }

    public long getValue()
    {
        // Every read also raises or clears the trace warning, so a display refresh keeps it
        // current.
        if (Trace.isEnabled())
        {
            ValdatorProcessList.getInstance().warning().sticky("TRACE_ENABLED")
                            .send("Attention tracing is active, this leads to massive performance problems!");
        }
        else
        {
            ValdatorProcessList.getInstance().clearStickyLogEntry("TRACE_ENABLED");
        }
        return Duration.between(START_TIME, Instant.now()).toMillis();
    }

    @Override
    public Map<String, Object> getPropertyMap(boolean fullDetails)
    {
        // Example: 90061 s shows as "1 d, 1 h, 1 m, 1 s".
        Duration dur = Duration.ofMillis(getValue());
        long totalSecs = dur.getSeconds();
        long secs = totalSecs % 60;
        long mins = (totalSecs / 60) % 60;
        long hours = (totalSecs / 3600) % 24;
        long days = (totalSecs / 86400);

        StringBuilder sb = new StringBuilder();

        sb.append(days);
        sb.append(" d, ");
        sb.append(hours);
        sb.append(" h, ");
        sb.append(mins);
        sb.append(" m, ");
        sb.append(secs);
        sb.append(" s");

        Map<String, Object> pmap = new HashMap<>();
        pmap.put("name", this.getName());
        pmap.put("value", sb.toString());
        pmap.put("subSystem", this.getSubSystem());

        return pmap;
    }

    public void add(long value)
    {
        // Do nothing since uptime has no value setter
    }

    public void set(long value)
    {
        // Do nothing since uptime has no value setter
    }

    public void reset()
    {
        // Do nothing since uptime has no resetting mechanism (because server has been restarted)
    }

    public long getMinimum()
    {
        return getValue();
    }

    public long getMaximum()
    {
        return getValue();
    }

    public long getLastChangeTime()
    {
        // Always reports a change right now, because the value grows continuously.
        return System.currentTimeMillis();
    }

    public boolean isCounter()
    {
        // Marked as a counter because the value only ever increases.
        return true;
    }

    public void onTick(Statistic parent)
    {
        // Do nothing since uptime is not an intervally measured value
    }

    @Override
    public SerializableMap serialize()
    {
        // Do nothing since uptime does not have to be retained
        return null;
    }

    @Override
    public void deserialize(SerializableMap data)
    {
        // Do nothing since uptime does not have to be retained
    }

    @Override
    public void loadDefaults()
    {
        // Do nothing since there is no trend observable for uptime
    }

    public List<String> listFields()
    {
        return null;
    }

    public long getField(String fieldName, long _default)
    {
        return 0;
    }
}
