package valdator.commons.statistic.measurement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import valdator.commons.statistic.Statistic;

/**
 * Stands in for the maker's commons library (valdator.commons.statistic.measurement.Histogram): a value
 * (or counter) with minimum, maximum, last change time and the values of the last 60 ticks.
 */
public class Histogram extends WatchableMeasurement {

	private static final int HISTORY = 60;

	private long value;
	private long minimum = Long.MAX_VALUE;
	private long maximum = Long.MIN_VALUE;
	private long lastChangeTime;
	private final LinkedList<long[]> history = new LinkedList<>();

	public Histogram(boolean counter, String name) {
		super(counter, name);
	}

	public Histogram(boolean counter, String name, String unit) {
		super(counter, name, unit);
	}

	public Histogram setDefaultCondition(Condition condition) {
		super.setDefaultCondition(condition);
		return this;
	}

	public synchronized long getValue() {
		return value;
	}

	public synchronized long getMinimum() {
		return minimum == Long.MAX_VALUE ? 0 : minimum;
	}

	public synchronized long getMaximum() {
		return maximum == Long.MIN_VALUE ? 0 : maximum;
	}

	public synchronized long getLastChangeTime() {
		return lastChangeTime;
	}

	public synchronized void add(long amount) {
		record(value + amount);
	}

	public synchronized void set(long newValue) {
		record(newValue);
	}

	private void record(long newValue) {
		value = newValue;
		minimum = Math.min(minimum, newValue);
		maximum = Math.max(maximum, newValue);
		lastChangeTime = System.currentTimeMillis();
	}

	public synchronized void reset() {
		value = 0;
		minimum = Long.MAX_VALUE;
		maximum = Long.MIN_VALUE;
		lastChangeTime = 0;
		history.clear();
	}

	/**
	 * Keeps the value of this tick and checks the conditions.
	 */
	public void onTick(Statistic parent) {
		synchronized (this) {
			history.add(new long[] { System.currentTimeMillis(), getValue() });
			while (history.size() > HISTORY) {
				history.removeFirst();
			}
		}
		checkConditions(parent);
	}

	public List<String> listFields() {
		return Arrays.asList("value", "minimum", "maximum");
	}

	public long getField(String fieldName, long _default) {
		switch (fieldName) {
			case "value":
				return getValue();
			case "minimum":
				return getMinimum();
			case "maximum":
				return getMaximum();
			default:
				return _default;
		}
	}

	public Map<String, Object> getPropertyMap(boolean fullDetails) {
		Map<String, Object> map = new HashMap<>();
		map.put("name", getName());
		map.put("subSystem", getSubSystem());
		map.put("unit", getUnit());
		map.put("counter", isCounter());
		map.put("value", getValue());
		map.put("minimum", getMinimum());
		map.put("maximum", getMaximum());
		map.put("lastChangeTime", getLastChangeTime());
		map.put("alert", isAlerting());
		if (fullDetails) {
			synchronized (this) {
				map.put("history", new ArrayList<>(history));
			}
		}
		return map;
	}
}
