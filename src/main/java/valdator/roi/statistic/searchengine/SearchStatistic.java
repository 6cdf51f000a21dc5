/*
 * Registers one search statistics node in the search engine statistic's "Sub Statistics" group at
 * class load. A static block, which runs right after the instance field is set, marks the node as
 * running; getInstance returns that shared node.
 */
package valdator.roi.statistic.searchengine;

import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.SystemStatistic;

public class SearchStatistic extends SystemStatistic
{
    private static final SearchStatistic instance = new SearchStatistic(SearchEngineStatistic.getInstance().getGroup("Sub Statistics"));
    static
    {
        instance.setServiceStatus(Statistic.ServiceStatus.RUNNING);
    }

    private SearchStatistic(Statistic parent)
    {
        super(parent);
    }

    public static SearchStatistic getInstance()
    {
        return instance;
    }

    @Override
    public String getDescription()
    {
        return "Search statistics";
    }

    @Override
    public String getShortDescription()
    {
        return "Search";
    }
}
