/*
 * Holds a single statistic node for session controller logging. It is created eagerly when the
 * class initializes and attached to the core statistic's "Sub Statistics" group, so callers reach
 * it only through getInstance.
 */
package valdator.roi.statistic;

import valdator.commons.statistic.CoreStatistic;
import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.SystemStatistic;

public class SessionControllerStatistic  extends SystemStatistic {

	/**
	 * Built during class initialization, so the first getInstance call is what attaches the node
	 * to its parent group.
	 */
	private static final SessionControllerStatistic instance = new SessionControllerStatistic(CoreStatistic.getInstance().getGroup("Sub Statistics"));

	private SessionControllerStatistic(final Statistic parent) {
		super(parent);
	}

	public static SessionControllerStatistic getInstance() {
		return instance;
	}

	public String getDescription() {
		return "Session Controller logging";
	}

	public String getShortDescription() {
		return "Session Control";
	}
}
