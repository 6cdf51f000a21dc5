package valdator.commons.utils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the maker's commons library (valdator.commons.utils.MapBuilder): builds an unmodifiable
 * map entry by entry.
 */
public class MapBuilder<K, V> {
	private final Map<K, V> map = new LinkedHashMap<>();

	public MapBuilder<K, V> add(K key, V value) {
		map.put(key, value);
		return this;
	}

	public Map<K, V> build() {
		return Collections.unmodifiableMap(new LinkedHashMap<>(map));
	}
}
