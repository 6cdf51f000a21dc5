/*
 * Registers one statistic node under the core statistic's "Sub Statistics" group and supplies its
 * long and short labels. Callers reach the node only through getInstance.
 */
package valdator.roi.statistic;

import valdator.commons.statistic.CoreStatistic;
import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.SystemStatistic;

public class ContentHashServiceStatistic extends SystemStatistic
{
    private ContentHashServiceStatistic(final Statistic parent)
    {
        super(parent);
    }

    /**
     * Created eagerly when the class loads, so the core statistic's group must already be
     * obtainable at that point.
     */
    private static final ContentHashServiceStatistic instance = new ContentHashServiceStatistic(CoreStatistic.getInstance().getGroup("Sub Statistics"));

    public static ContentHashServiceStatistic getInstance()
    {
        return instance;
    }

    public String getDescription()
    {
        return "Content-Hash service statistic";
    }

    public String getShortDescription()
    {
        return "Content Hash";
    }
}
