package valdator.commons.string;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the maker's commons library (valdator.commons.string.SerializableMap): a String-keyed map
 * of plain values (as read from or written to JSON) with typed getters.
 */
public class SerializableMap extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;

	public SerializableMap() {
		super();
	}

	public SerializableMap(Map<String, Object> map) {
		super(map == null ? new HashMap<String, Object>() : map);
	}

	public String getString(String key) {
		Object v = get(key);
		return v == null ? null : v.toString();
	}

	/**
	 * False when the key is missing.
	 */
	public boolean getBoolean(String key) {
		return getBoolean(key, Boolean.FALSE);
	}

	public Boolean getBoolean(String key, Boolean _default) {
		Object v = get(key);
		if (v == null) return _default;
		if (v instanceof Boolean) return (Boolean) v;
		return Boolean.valueOf(v.toString().trim());
	}

	public Integer getInteger(String key, Integer _default) {
		Object v = get(key);
		if (v == null) return _default;
		if (v instanceof Number) return ((Number) v).intValue();
		try {
			return Integer.valueOf(v.toString().trim());
		} catch (NumberFormatException e) {
			return _default;
		}
	}

	public Long getLong(String key) {
		return getLong(key, null);
	}

	public Long getLong(String key, Long _default) {
		Object v = get(key);
		if (v == null) return _default;
		if (v instanceof Number) return ((Number) v).longValue();
		try {
			return Long.valueOf(v.toString().trim());
		} catch (NumberFormatException e) {
			return _default;
		}
	}

	@SuppressWarnings("unchecked")
	public SerializableMap getSerializableMap(String key, SerializableMap _default) {
		Object v = get(key);
		if (v instanceof SerializableMap) return (SerializableMap) v;
		if (v instanceof Map) return new SerializableMap((Map<String, Object>) v);
		return _default;
	}
}
