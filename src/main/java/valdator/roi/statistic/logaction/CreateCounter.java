/*
 * Log action registered as "CREATE_COUNTER" that adds one to a statistic counter named "Log
 * action: " plus the configured pattern for each entry it handles.
 */
package valdator.roi.statistic.logaction;

import valdator.commons.logging.LogAction;
import valdator.commons.logging.LogEntry;

public class CreateCounter extends LogAction
{
    public static final void registerSelf()
    {
        LogAction.register("CREATE_COUNTER", CreateCounter::new);
    }

    protected void execute(LogEntry entry)
    {
        stat.count("Log action: " + params.getString("pattern"), 1L);
    }
}
