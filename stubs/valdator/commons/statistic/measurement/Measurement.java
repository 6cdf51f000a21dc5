package valdator.commons.statistic.measurement;

import java.util.List;
import java.util.Map;

import valdator.commons.statistic.Statistic;
import valdator.commons.string.SerializableMap;

/**
 * Stands in for the maker's commons library (valdator.commons.statistic.measurement.Measurement): a
 * named value of a statistic node that the statistic tick (once a minute) updates.
 */
public abstract class Measurement {

	/**
	 * Identifies a measurement by sub-system and name.
	 */
	public static class Id {
		private final String value;

		public Id(String subSystem, String name) {
			this.value = subSystem + "/" + name;
		}

		public String toString() {
			return value;
		}
	}

	private final boolean counter;
	private final String name;
	private final String unit;
	private String subSystem;
	private boolean pinned;

	protected Measurement(boolean counter, String name) {
		this(counter, name, null);
	}

	protected Measurement(boolean counter, String name, String unit) {
		this.counter = counter;
		this.name = name;
		this.unit = unit;
	}

	public String getName() {
		return name;
	}

	public String getUnit() {
		return unit;
	}

	public boolean isCounter() {
		return counter;
	}

	public String getSubSystem() {
		return subSystem;
	}

	public void setSubSystem(String subSystem) {
		this.subSystem = subSystem;
	}

	public Id getId() {
		return new Id(subSystem, name);
	}

	public boolean isPinned() {
		return pinned;
	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	public abstract long getValue();

	public abstract long getMinimum();

	public abstract long getMaximum();

	public abstract long getLastChangeTime();

	public abstract void add(long value);

	public abstract void set(long value);

	public abstract void reset();

	public abstract void onTick(Statistic parent);

	public abstract List<String> listFields();

	public abstract long getField(String fieldName, long _default);

	public abstract Map<String, Object> getPropertyMap(boolean fullDetails);

	public abstract SerializableMap serialize();

	public abstract void deserialize(SerializableMap data);

	public abstract void loadDefaults();
}
