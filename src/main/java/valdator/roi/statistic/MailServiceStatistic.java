package valdator.roi.statistic;

import valdator.commons.statistic.CoreStatistic;
import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.SystemStatistic;

/**
 * Registers one mail service statistic node under the core statistic's "Sub Statistics" group and
 * supplies its long and short labels, reached through getInstance.
 */
public class MailServiceStatistic extends SystemStatistic
{
    private MailServiceStatistic(final Statistic parent)
    {
        super(parent);
    }

    /**
     * Created eagerly at class load, which requires the core statistic's group to exist already.
     */
    private static final MailServiceStatistic instance = new MailServiceStatistic(CoreStatistic.getInstance().getGroup("Sub Statistics"));

    public static MailServiceStatistic getInstance()
    {
        return instance;
    }

    public String getDescription()
    {
        return "mail service statistic";
    }

    public String getShortDescription()
    {
        return "mail service";
    }
}
