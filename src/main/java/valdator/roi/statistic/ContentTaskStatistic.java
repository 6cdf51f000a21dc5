/*
 * Registers one statistic node for content tasks under the core statistic's "Sub Statistics" group
 * and supplies its long and short labels, reachable only through getInstance.
 */
package valdator.roi.statistic;

import valdator.commons.statistic.CoreStatistic;
import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.SystemStatistic;

/**
 * Statistic for Content Tasks
 */
public class ContentTaskStatistic extends SystemStatistic
{
    private ContentTaskStatistic(final Statistic parent)
    {
        super(parent);
    }

    /**
     * Created eagerly when the class loads, so CoreStatistic must already hand out its group by
     * then.
     */
    private static final ContentTaskStatistic instance = new ContentTaskStatistic(CoreStatistic.getInstance().getGroup("Sub Statistics"));

    public static ContentTaskStatistic getInstance()
    {
        return instance;
    }

    public String getDescription()
    {
        return "Content Task statistic";
    }

    public String getShortDescription()
    {
        return "Content Tasks";
    }
}
