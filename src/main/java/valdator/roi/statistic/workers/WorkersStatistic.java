/*
 * Eagerly created singleton root statistic for workers, starting with status NOT_STARTED_YET;
 * other classes reach its "Actions" and "Sub Statistics" groups through getInstance.
 */
package valdator.roi.statistic.workers;

import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.SystemStatistic;

public class WorkersStatistic extends SystemStatistic {

	private static final WorkersStatistic instance = new WorkersStatistic();

	protected WorkersStatistic() {
		setServiceStatus(Statistic.ServiceStatus.NOT_STARTED_YET);
	}

	public static WorkersStatistic getInstance() {
		return instance;
	}

	@Override
	public String getDescription() {
		return "Workers";
	}

	@Override
	public String getShortDescription() {
		return "Workers";
	}

}
