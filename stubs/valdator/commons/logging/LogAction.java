package valdator.commons.logging;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import valdator.commons.statistic.Statistic;
import valdator.commons.string.SerializableMap;

/**
 * Stands in for the maker's commons library (valdator.commons.logging.LogAction): an action that a
 * statistic node runs on each of its log entries whose message matches the configured pattern. Types are
 * registered by name; a node's settings list its actions as maps with the keys pattern, action,
 * param1..param3 and stopOnMatch.
 */
public abstract class LogAction {

	private static final Map<String, Supplier<? extends LogAction>> types = new ConcurrentHashMap<>();
	private static volatile boolean started;

	protected SerializableMap params;
	protected Statistic stat;
	private Pattern pattern;

	public static void register(String name, Supplier<? extends LogAction> factory) {
		types.put(name, factory);
	}

	/**
	 * From now on configured actions are created and run.
	 */
	public static void start() {
		started = true;
	}

	public static boolean isStarted() {
		return started;
	}

	/**
	 * Creates the action a node's settings describe, or null when its type is unknown.
	 */
	public static LogAction create(Statistic stat, SerializableMap params) {
		Supplier<? extends LogAction> factory = types.get(params.getString("action"));
		if (factory == null) return null;
		LogAction action = factory.get();
		action.stat = stat;
		action.params = params;
		String p = params.getString("pattern");
		action.pattern = Pattern.compile(p == null ? "" : p);
		action.init();
		return action;
	}

	protected void init() {
	}

	public void stop() {
	}

	/**
	 * Runs the action when the entry's message matches; true when it matched and the action stops
	 * further actions.
	 */
	public boolean handle(LogEntry entry) {
		String message = entry.getMessage();
		if (!pattern.matcher(message == null ? "" : message).find()) return false;
		execute(entry);
		return Boolean.parseBoolean(params.getString("stopOnMatch"));
	}

	protected abstract void execute(LogEntry entry);
}
