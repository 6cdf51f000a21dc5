package valdator.commons.statistic;

import valdator.commons.string.StringConverterUtils;
import valdator.commons.tuple.Pair;

/**
 * Stands in for the maker's commons library (valdator.commons.statistic.ObjectLogger): turns an object
 * handed to a log call into a (message, details) pair. The server registers its own; without one a
 * Throwable gives its text and stack trace.
 */
public interface ObjectLogger {

	Pair<String, String> toPair(Object object);

	static void register(ObjectLogger logger) {
		Registered.logger = logger;
	}

	static Pair<String, String> toMessage(Object object) {
		if (object == null) return new Pair<>("null", null);
		ObjectLogger logger = Registered.logger;
		if (logger != null) {
			try {
				return logger.toPair(object);
			} catch (RuntimeException e) {
				// fall back to the plain form
			}
		}
		if (object instanceof Throwable) {
			return new Pair<>(object.toString(), StringConverterUtils.toString((Throwable) object));
		}
		return new Pair<>(object.toString(), null);
	}

	class Registered {
		static volatile ObjectLogger logger;
	}
}
