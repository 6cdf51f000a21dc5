package valdator.commons.statistic;

/**
 * Stands in for the maker's commons library (valdator.commons.statistic.CoreStatistic): the statistic
 * node of the core server, the default place to log to; its groups hold checks, actions, configs and
 * sub statistics.
 */
public class CoreStatistic extends SystemStatistic {

	private static final CoreStatistic instance = new CoreStatistic();

	private CoreStatistic() {
		super(null);
		setServiceStatus(ServiceStatus.RUNNING);
	}

	public static CoreStatistic getInstance() {
		return instance;
	}

	public String getDescription() {
		return "valdator core server";
	}

	public String getShortDescription() {
		return "Core";
	}
}
