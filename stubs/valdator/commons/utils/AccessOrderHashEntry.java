package valdator.commons.utils;

/**
 * Stands in for the maker's commons library (valdator.commons.utils.AccessOrderHashEntry): an entry of
 * an access-ordered cache (key, stored object, time stored).
 */
public class AccessOrderHashEntry {
	private final Object key;
	private final Object storedObject;
	private final long storeTime;

	public AccessOrderHashEntry(Object key, Object storedObject) {
		this.key = key;
		this.storedObject = storedObject;
		this.storeTime = System.currentTimeMillis();
	}

	public Object getKey() {
		return key;
	}

	public Object getStoredObject() {
		return storedObject;
	}

	public long getStoreTime() {
		return storeTime;
	}
}
