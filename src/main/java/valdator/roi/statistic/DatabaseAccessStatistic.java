package valdator.roi.statistic;

import valdator.commons.statistic.CoreStatistic;
import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.SystemStatistic;

/**
 * Registers one database access statistic node under the core statistic's "Sub Statistics" group
 * and supplies its long and short labels. The node is reachable only through getInstance.
 */
public class DatabaseAccessStatistic extends SystemStatistic
{
    private DatabaseAccessStatistic(final Statistic parent)
    {
        super(parent);
    }

    /**
     * Created eagerly at class load, which requires the core statistic's group to exist already.
     */
    private static final DatabaseAccessStatistic instance = new DatabaseAccessStatistic(CoreStatistic.getInstance().getGroup("Sub Statistics"));

    public static DatabaseAccessStatistic getInstance()
    {
        return instance;
    }

    public String getDescription()
    {
        return "Database Access Statistic";
    }

    public String getShortDescription()
    {
        return "Database";
    }
}
