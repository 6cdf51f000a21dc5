package valdator.commons.statistic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import valdator.commons.logging.LogEntry;
import valdator.commons.statistic.measurement.Measurement;
import valdator.commons.statistic.measurement.WatchableMeasurement;

/**
 * Stands in for the maker's commons library (valdator.commons.statistic.StatisticBase): the statistic
 * node with the tree-wide views (sticky entries, composite status, pinned measurements).
 */
public abstract class StatisticBase extends Statistic {

	protected StatisticBase(Statistic parent) {
		super(parent);
	}

	protected StatisticBase(String name, Statistic parent) {
		super(name, parent);
	}

	/**
	 * Marks a measurement to be shown on the dashboard.
	 */
	public static <T extends Measurement> T asPinned(T measurement) {
		measurement.setPinned(true);
		return measurement;
	}

	/**
	 * The sticky entries of this node and all below it.
	 */
	public List<Object> stickyLogToPropertyMap() {
		List<Object> result = new ArrayList<>();
		collectStickies(this, result);
		return result;
	}

	private static void collectStickies(Statistic node, List<Object> result) {
		for (LogEntry entry : node.getStickyLogEntries()) {
			if (entry.getLogLevel() == LogEntry.Severity.DISABLED) continue;
			Map<String, Object> map = new HashMap<>();
			map.put("statistic", node.getName());
			map.put("key", entry.getStickyKey());
			map.put("severity", entry.getLogLevel().name());
			map.put("time", entry.getTime());
			map.put("message", entry.getMessage());
			map.put("text", entry.toString());
			result.add(map);
		}
		for (Statistic child : node.getChildren()) {
			collectStickies(child, result);
		}
	}

	/**
	 * The worst status below this node: check results, sticky errors and warnings, and measurements
	 * whose conditions are met.
	 */
	public Statistic.PerformanceStatus getCompositeTaskStatus() {
		return compositeStatus(this);
	}

	private static Statistic.PerformanceStatus compositeStatus(Statistic node) {
		Statistic.PerformanceStatus worst = Statistic.PerformanceStatus.OK;
		if (node instanceof SystemCheck) {
			worst = worse(worst, ((SystemCheck) node).getPerformanceStatus());
		}
		for (LogEntry entry : node.getStickyLogEntries()) {
			if (entry.getLogLevel() == LogEntry.Severity.ERROR) worst = worse(worst, Statistic.PerformanceStatus.CRITICAL);
			else if (entry.getLogLevel() == LogEntry.Severity.WARNING) worst = worse(worst, Statistic.PerformanceStatus.WARN);
		}
		for (Measurement m : node.getMeasurements()) {
			if (m instanceof WatchableMeasurement && ((WatchableMeasurement) m).isAlerting()) {
				worst = worse(worst, Statistic.PerformanceStatus.WARN);
			}
		}
		for (Statistic child : node.getChildren()) {
			worst = worse(worst, compositeStatus(child));
		}
		return worst;
	}

	private static Statistic.PerformanceStatus worse(Statistic.PerformanceStatus a, Statistic.PerformanceStatus b) {
		if (b == null || b == Statistic.PerformanceStatus.INFO) return a;
		return b.ordinal() > a.ordinal() ? b : a;
	}
}
