/*
 * Log action registered as "DISMISS" that sets the entry's severity to DISABLED, which suppresses
 * the entry.
 */
package valdator.roi.statistic.logaction;

import valdator.commons.logging.LogAction;
import valdator.commons.logging.LogEntry;

public class Dismiss extends LogAction
{
    public static final void registerSelf()
    {
        LogAction.register("DISMISS", Dismiss::new);
    }

    protected void execute(LogEntry entry)
    {
        entry.setLogLevel(LogEntry.Severity.DISABLED);
    }
}
