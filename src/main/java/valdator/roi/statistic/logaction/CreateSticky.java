/*
 * Log action registered as "CREATE_STICKY" that re-dispatches an entry as a sticky entry. The
 * sticky key comes from the call site's hash, so repeated entries from the same place share one
 * key.
 */
package valdator.roi.statistic.logaction;

import valdator.commons.logging.LogAction;
import valdator.commons.logging.LogEntry;
import valdator.commons.logging.StickyLogEntry;

public class CreateSticky extends LogAction
{
    public static final void registerSelf()
    {
        LogAction.register("CREATE_STICKY", CreateSticky::new);
    }

    protected void execute(LogEntry entry)
    {
        // Prevent recursive renewal dispatches
        if (entry instanceof StickyLogEntry)
        {
            return;
        }
        // The dispatched StickyLogEntry can pass through the actions again, and the check above
        // stops it there.
        stat.dispatchLogEntry(new StickyLogEntry(entry, "AUTO_STICKY_" + entry.getCallSite().hashCode()));
    }
}
