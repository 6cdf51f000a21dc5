package valdator.commons.statistic.measurement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import valdator.commons.statistic.Statistic;
import valdator.commons.string.SerializableMap;

/**
 * Stands in for the maker's commons library (valdator.commons.statistic.measurement.WatchableMeasurement):
 * a measurement with alert conditions (field, operator, limit). While a condition holds, the owning
 * statistic carries a sticky warning.
 */
public abstract class WatchableMeasurement extends Measurement {

	public enum Operator {
		LESS, GREATER;

		boolean holds(long actual, long limit) {
			return this == LESS ? actual < limit : actual > limit;
		}
	}

	public static class Condition {
		private final String field;
		private final Operator operator;
		private final long value;

		public Condition(String field, Operator operator, long value) {
			this.field = field;
			this.operator = operator;
			this.value = value;
		}

		public String toString() {
			return field + (operator == Operator.LESS ? " < " : " > ") + value;
		}
	}

	private final List<Condition> defaultConditions = new ArrayList<>();
	private final List<Condition> conditions = new CopyOnWriteArrayList<>();
	private volatile boolean alerting;

	protected WatchableMeasurement(boolean counter, String name) {
		super(counter, name);
	}

	protected WatchableMeasurement(boolean counter, String name, String unit) {
		super(counter, name, unit);
	}

	public WatchableMeasurement setDefaultCondition(Condition condition) {
		defaultConditions.add(condition);
		return this;
	}

	public void addCondition(Condition condition) {
		conditions.add(condition);
	}

	public void loadDefaults() {
		conditions.clear();
		conditions.addAll(defaultConditions);
	}

	public boolean isAlerting() {
		return alerting;
	}

	/**
	 * Evaluates the conditions and sets or clears the owner's sticky warning.
	 */
	protected void checkConditions(Statistic owner) {
		Condition hit = null;
		for (Condition c : conditions) {
			if (c.operator.holds(getField(c.field, 0), c.value)) {
				hit = c;
				break;
			}
		}
		alerting = hit != null;
		if (owner == null) return;
		String key = "MEASUREMENT_" + getName();
		if (hit != null) {
			owner.warning().sticky(key).send(getName() + ": " + hit + " (" + getValue() + (getUnit() == null ? "" : " " + getUnit()) + ")");
		} else {
			owner.clearStickyLogEntry(key);
		}
	}

	public SerializableMap serialize() {
		SerializableMap data = new SerializableMap();
		List<Object> cs = new ArrayList<>();
		for (Condition c : conditions) {
			SerializableMap cm = new SerializableMap();
			cm.put("field", c.field);
			cm.put("operator", c.operator.name());
			cm.put("value", c.value);
			cs.add(cm);
		}
		data.put("conditions", cs);
		return data;
	}

	@SuppressWarnings("unchecked")
	public void deserialize(SerializableMap data) {
		Object cs = data.get("conditions");
		if (!(cs instanceof List)) return;
		conditions.clear();
		for (Object o : (List<Object>) cs) {
			SerializableMap cm = new SerializableMap((Map<String, Object>) o);
			conditions.add(new Condition(cm.getString("field"), Operator.valueOf(cm.getString("operator")), cm.getLong("value")));
		}
	}
}
