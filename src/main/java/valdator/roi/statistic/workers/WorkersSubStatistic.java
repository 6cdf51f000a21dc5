/*
 * Keeps one sub-statistic per worker name, attached to the root's "Sub Statistics" group, created
 * lazily on first request and cached in a static map.
 */
package valdator.roi.statistic.workers;

import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.SystemStatistic;

import java.util.HashMap;
import java.util.Map;

public class WorkersSubStatistic extends SystemStatistic {

	private static final Map<String, WorkersSubStatistic> instances = new HashMap<>();

	private final String name;

	private WorkersSubStatistic(final String name, final Statistic parent) {
		super(name, parent);
		this.name = name;
	}

	/**
	 * Repeated calls with the same name return the same instance. The second lookup inside the
	 * lock stops two threads that both missed the first lookup from each creating a node for one
	 * name.
	 */
	public static WorkersSubStatistic getInstance(final String name) {
		WorkersSubStatistic statistic = instances.get(name);
		if (statistic == null) {
			synchronized (instances) {
				statistic = instances.get(name);
				if (statistic == null) {
					instances.put(name, statistic = new WorkersSubStatistic(name, WorkersStatistic.getInstance().getGroup("Sub Statistics")));
				}
			}
		}
		return statistic;
	}

	@Override
	public String getDescription() {
		return "Worker: " + name;
	}

	@Override
	public String getShortDescription() {
		return "Worker: " + name;
	}

}
