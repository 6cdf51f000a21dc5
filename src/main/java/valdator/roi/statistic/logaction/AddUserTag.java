/*
 * Log action registered as "ADD_USER_TAG" that prefixes an entry's message with the "param1"
 * parameter, so "DB" and "timeout" give "DB: timeout".
 */
package valdator.roi.statistic.logaction;

import valdator.commons.logging.LogAction;
import valdator.commons.logging.LogEntry;

public class AddUserTag extends LogAction
{
    public static final void registerSelf()
    {
        LogAction.register("ADD_USER_TAG", AddUserTag::new);
    }

    protected void execute(LogEntry entry)
    {
        entry.setMessage(params.getString("param1") + ": " + entry.getMessage());
    }
}
