package valdator.commons.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for the maker's commons library (valdator.commons.utils.CaseInsensitiveHashMap): a map whose
 * String keys match regardless of case (keys are kept in lower case).
 */
public class CaseInsensitiveHashMap<V> extends HashMap<String, V> {
	private static final long serialVersionUID = 1L;

	private static String normalize(Object key) {
		return key == null ? null : key.toString().toLowerCase(Locale.ROOT);
	}

	public V get(Object key) {
		return super.get(normalize(key));
	}

	public V getOrDefault(Object key, V defaultValue) {
		return super.getOrDefault(normalize(key), defaultValue);
	}

	public boolean containsKey(Object key) {
		return super.containsKey(normalize(key));
	}

	public V put(String key, V value) {
		return super.put(normalize(key), value);
	}

	public void putAll(Map<? extends String, ? extends V> m) {
		for (Map.Entry<? extends String, ? extends V> e : m.entrySet()) {
			put(e.getKey(), e.getValue());
		}
	}

	@SuppressWarnings("unchecked")
	public CaseInsensitiveHashMap<V> clone() {
		return (CaseInsensitiveHashMap<V>) super.clone();
	}

	public V remove(Object key) {
		return super.remove(normalize(key));
	}
}
