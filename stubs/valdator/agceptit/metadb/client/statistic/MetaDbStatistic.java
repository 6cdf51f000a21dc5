package valdator.agceptit.metadb.client.statistic;

import valdator.commons.statistic.CoreStatistic;
import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.SystemStatistic;

/**
 * Stands in for the maker's MetaDb client library (valdator.agceptit.metadb.client.statistic.MetaDbStatistic):
 * the MetaDb log and counters, placed in the core statistic's "Sub Statistics" group.
 */
public class MetaDbStatistic extends SystemStatistic {

	private static final MetaDbStatistic instance = new MetaDbStatistic(CoreStatistic.getInstance().getGroup("Sub Statistics"));

	private MetaDbStatistic(final Statistic parent) {
		super(parent);
	}

	public static MetaDbStatistic getInstance() {
		return instance;
	}

	public String getDescription() {
		return "MetaDb logging";
	}

	public String getShortDescription() {
		return "MetaDb";
	}
}
