package valdator.commons.statistic;

/**
 * Stands in for the maker's commons library (valdator.commons.statistic.SystemStatistic): a statistic
 * node of a sub-system. A node made without a parent hangs under the root.
 */
public abstract class SystemStatistic extends StatisticBase {

	private static final String SUPPORT_LINK_BASE = "/roiwebui/support/";

	protected SystemStatistic() {
		this(null);
	}

	protected SystemStatistic(Statistic parent) {
		super(parent == null ? RootStatistic.getInstance() : parent);
	}

	protected SystemStatistic(String name, Statistic parent) {
		super(name, parent == null ? RootStatistic.getInstance() : parent);
	}

	/**
	 * SystemStatistic constructor for the root, which has no parent.
	 */
	SystemStatistic(boolean root) {
		super(null);
	}

	/**
	 * The child group of that name, created on first use ("Checks", "Actions", ...).
	 */
	public Statistic getGroup(String name) {
		synchronized (getChildren()) {
			for (Statistic child : getChildren()) {
				if (child instanceof Group && child.getName().equals(name)) return child;
			}
			return new Group(this, name);
		}
	}

	/**
	 * The help page on a topic.
	 */
	public static String getSupportLink(String topic) {
		return SUPPORT_LINK_BASE + topic;
	}

	/**
	 * "ERROR", "WARN" or "OK" for a status.
	 */
	protected String getErrorStatus(Statistic.PerformanceStatus status) {
		if (status == Statistic.PerformanceStatus.CRITICAL) return "ERROR";
		if (status == Statistic.PerformanceStatus.WARN) return "WARN";
		return "OK";
	}

	private static class Group extends SystemStatistic {
		private final String name;

		Group(Statistic parent, String name) {
			super(name, parent);
			this.name = name;
		}

		public String getDescription() {
			return name;
		}

		public String getShortDescription() {
			return name;
		}

		public String getPropertyType() {
			return "group";
		}
	}
}
