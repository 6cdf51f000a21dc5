package valdator.roi.statistic;

import valdator.commons.statistic.CoreStatistic;
import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.SystemStatistic;

/**
 * Registers one scripting engine factory statistic node under the core statistic's "Sub
 * Statistics" group and supplies its long and short labels, reachable through getInstance.
 */
public class EngineFactoryStatistic extends SystemStatistic
{
    private EngineFactoryStatistic(final Statistic parent)
    {
        super(parent);
    }

    /**
     * Created eagerly at class load, which requires the core statistic's group to exist already.
     */
    private static final EngineFactoryStatistic instance = new EngineFactoryStatistic(CoreStatistic.getInstance().getGroup("Sub Statistics"));

    public static EngineFactoryStatistic getInstance()
    {
        return instance;
    }

    public String getDescription()
    {
        return "Scripting engine factory statistic";
    }

    public String getShortDescription()
    {
        return "Engine Factory";
    }
}
