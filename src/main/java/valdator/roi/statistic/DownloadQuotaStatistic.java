package valdator.roi.statistic;

import valdator.commons.statistic.CoreStatistic;
import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.SystemStatistic;

/**
 * Registers one download quota statistic node under the core statistic's "Sub Statistics" group
 * and supplies its long and short labels. The node is reachable only through getInstance.
 */
public class DownloadQuotaStatistic extends SystemStatistic
{
    private DownloadQuotaStatistic(final Statistic parent)
    {
        super(parent);
    }

    /**
     * Created eagerly at class load, which requires the core statistic's group to exist already.
     */
    private static final DownloadQuotaStatistic instance = new DownloadQuotaStatistic(CoreStatistic.getInstance().getGroup("Sub Statistics"));

    public static DownloadQuotaStatistic getInstance()
    {
        return instance;
    }

    public String getDescription()
    {
        return "Download Quota Statistic";
    }

    public String getShortDescription()
    {
        return "Download Quota";
    }
}
