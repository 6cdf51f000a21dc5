/*
 * Log action registered as "CHANGE_LOG_LEVEL" that sets a matched entry's severity from the
 * "param1" parameter, passing INFO to the parser as the fallback level.
 */
package valdator.roi.statistic.logaction;

import valdator.commons.logging.LogAction;
import valdator.commons.logging.LogEntry;

public class ChangeLogLevel extends LogAction
{
    public static final void registerSelf()
    {
        LogAction.register("CHANGE_LOG_LEVEL", ChangeLogLevel::new);
    }

    protected void execute(LogEntry entry)
    {
        entry.setLogLevel(LogEntry.Severity.fromString(params.getString("param1"), LogEntry.Severity.INFO));
    }
}
