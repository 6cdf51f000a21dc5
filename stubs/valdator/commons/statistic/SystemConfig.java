package valdator.commons.statistic;

import java.util.Collection;
import java.util.Map;

import valdator.commons.forms.FormItem;

/**
 * Stands in for the maker's commons library (valdator.commons.statistic.SystemConfig): a settings form;
 * formCreate builds it, formButton handles a pressed button.
 */
public abstract class SystemConfig extends SystemTask {

	protected SystemConfig(Statistic parent) {
		super(parent);
	}

	public String getPropertyType() {
		return "config";
	}

	public abstract Collection<FormItem> formCreate(Map<String, Object> formData);

	public abstract void formButton(Map<String, Object> args);

	/**
	 * The stored values to show in the form, by field name; null when the fields carry their own.
	 */
	public Map<String, Object> formLoad() {
		return null;
	}

	/**
	 * Called when one field changes; true when the form must be built again.
	 */
	public boolean formUpdate(String key, Object value, Map<String, Object> formData) {
		return false;
	}
}
