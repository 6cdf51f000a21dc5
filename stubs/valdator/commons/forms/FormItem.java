package valdator.commons.forms;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import valdator.commons.statistic.SystemLink;

/**
 * Stands in for the maker's commons library (valdator.commons.forms.FormItem): one field of an admin
 * form (name, value, type, texts, validation). {@link Collection} builds a form field by field; fields
 * with a {@link DataSource} read their value from it and store into it.
 */
public class FormItem {

	public enum ConfigDataType {
		BOOL, STRING, PASSWORD, LONG, INT, DATE, SCRIPT, STRING_ARRAY, STATIC, BUTTON, ATTACHMENT
	}

	/**
	 * Where a field's value is kept.
	 */
	public interface DataSource {
		Object getValue();

		void setValue(Object value);
	}

	private final String name;
	private Object value;
	private final ConfigDataType type;
	private String title;
	private String description;
	private String longDescription;
	private SystemLink link;
	private String validationJs;
	private boolean allowBlank = true;
	private boolean readOnly;
	private DataSource dataSource;

	public FormItem(String name, Object value, ConfigDataType type) {
		this.name = name;
		this.value = value;
		this.type = type;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLink(SystemLink link) {
		this.link = link;
	}

	public void setValidationJs(String validationJs) {
		this.validationJs = validationJs;
	}

	/**
	 * The field as the dashboard shows it.
	 */
	public Map<String, Object> getPropertyMap() {
		Map<String, Object> map = new HashMap<>();
		map.put("name", name);
		map.put("value", value);
		map.put("type", type);
		map.put("title", title);
		map.put("description", description);
		map.put("longDescription", longDescription);
		map.put("allowBlank", allowBlank);
		map.put("readOnly", readOnly);
		if (link != null) map.put("link", link.getLink());
		return map;
	}

	/**
	 * Builds a form; values come from the given form data, else from each field's data source.
	 */
	public static class Collection {
		private final Map<String, Object> formData;
		private final List<FormItem> items = new ArrayList<>();

		public Collection() {
			this(null);
		}

		public Collection(Map<String, Object> formData) {
			this.formData = formData;
		}

		public Builder stringField(String name) {
			return new Builder(name, ConfigDataType.STRING);
		}

		public Builder passwordField(String name) {
			return new Builder(name, ConfigDataType.PASSWORD);
		}

		public Builder boolField(String name) {
			return new Builder(name, ConfigDataType.BOOL);
		}

		public Builder intField(String name) {
			return new Builder(name, ConfigDataType.INT);
		}

		public Builder dateField(String name) {
			return new Builder(name, ConfigDataType.DATE);
		}

		public Builder scriptField(String name) {
			return new Builder(name, ConfigDataType.SCRIPT);
		}

		public Builder stringArrayField(String name) {
			return new Builder(name, ConfigDataType.STRING_ARRAY);
		}

		public Builder staticField(String name) {
			return new Builder(name, ConfigDataType.STATIC);
		}

		public Builder button(String name) {
			return new Builder(name, ConfigDataType.BUTTON);
		}

		public Builder attachment(String name) {
			return new Builder(name, ConfigDataType.ATTACHMENT);
		}

		public java.util.Collection<FormItem> getCollection() {
			return items;
		}

		/**
		 * Stores the sent values of all fields that have a data source.
		 */
		public void storeValues(Map<String, Object> args) {
			for (FormItem item : items) {
				if (item.dataSource != null && args.containsKey(item.name)) {
					item.dataSource.setValue(args.get(item.name));
				}
			}
		}

		public class Builder {
			private final FormItem item;
			private boolean valueSet;

			Builder(String name, ConfigDataType type) {
				item = new FormItem(name, null, type);
			}

			public Builder title(String title) {
				item.title = title;
				return this;
			}

			public Builder description(String description) {
				item.description = description;
				return this;
			}

			public Builder longDescription(String longDescription) {
				item.longDescription = longDescription;
				return this;
			}

			public Builder link(String link, String description) {
				item.link = new SystemLink();
				item.link.setLink(link);
				item.link.setDescription(description);
				return this;
			}

			public Builder value(Object value) {
				item.value = value;
				valueSet = true;
				return this;
			}

			public Builder validationJs(String validationJs) {
				item.validationJs = validationJs;
				return this;
			}

			public Builder allowBlank(boolean allowBlank) {
				item.allowBlank = allowBlank;
				return this;
			}

			public Builder readOnly(boolean readOnly) {
				item.readOnly = readOnly;
				return this;
			}

			public Builder dataSource(DataSource dataSource) {
				item.dataSource = dataSource;
				return this;
			}

			public FormItem add() {
				if (!valueSet) {
					if (formData != null && formData.containsKey(item.name)) {
						item.value = formData.get(item.name);
					} else if (item.dataSource != null) {
						item.value = item.dataSource.getValue();
					}
				}
				items.add(item);
				return item;
			}
		}
	}
}
