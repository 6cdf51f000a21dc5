package valdator.commons.uuid;

import java.util.UUID;

/**
 * Stands in for the maker's commons library (valdator.commons.uuid.UUIDGenerator): random UUIDs as text.
 */
public class UUIDGenerator {

	public static String get() {
		return UUID.randomUUID().toString();
	}

	public String getUUID() {
		return get();
	}
}
