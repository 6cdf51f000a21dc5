package valdator.api.common.statistic;

import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.SystemStatistic;

/**
 * API internal statistics
 */
public class ApiStatistic extends SystemStatistic {

	/** single instance */
	private static final ApiStatistic instance = new ApiStatistic();

	/**
	 * Create an api statistics
	 */
	protected ApiStatistic() {
		// This is called only once, from the static instance field, so getInstance always returns
		// that same object.
		super(null);

		// never care about the api server status
		setServiceStatus(Statistic.ServiceStatus.NONE);
	}

	/**
	 * Get the API statistics object.
	 *
	 * @return Returns the statistics.
	 */
	public static ApiStatistic getInstance() {
		// The instance is built during class initialization, so it is never null here.
		return instance;
	}

	/** {@inheritDoc} */
	@Override
	public String getShortDescription() {
		return "API";
	}

	/** {@inheritDoc} */
	@Override
	public String getDescription() {
		return "API statistic";
	}

}
