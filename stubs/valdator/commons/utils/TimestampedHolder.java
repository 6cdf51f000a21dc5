package valdator.commons.utils;

import java.util.Date;

/**
 * Stands in for the maker's commons library (valdator.commons.utils.TimestampedHolder): a value with the
 * time stamp it belongs to.
 */
public class TimestampedHolder<T> {
	public final Date timestamp;
	public final T value;

	public TimestampedHolder(Date timestamp, T value) {
		this.timestamp = timestamp;
		this.value = value;
	}
}
