package valdator.commons.statistic;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import valdator.commons.cron.SystemTimer;
import valdator.commons.logging.Log;
import valdator.commons.logging.LogAction;
import valdator.commons.logging.LogEntry;
import valdator.commons.logging.StickyLogEntry;
import valdator.commons.statistic.measurement.Histogram;
import valdator.commons.statistic.measurement.Measurement;
import valdator.commons.string.SerializableMap;
import valdator.commons.tuple.Pair;

/**
 * Stands in for the maker's commons library (valdator.commons.statistic.Statistic): a node of the
 * statistic tree. It logs (fluent debug()/info()/warning()/error() ... send(), or the short forms),
 * keeps sticky entries, counters and measurements, runs its log actions, and has a service status.
 * Entries at or above the node's log level go to the log ({@link Log}).
 */
public abstract class Statistic {

	public enum ServiceStatus {
		NONE, NOT_STARTED_YET, RUNNING, STOPPED, DISABLED
	}

	public enum PerformanceStatus {
		OK, INFO, WARN, CRITICAL
	}

	/**
	 * A file uploaded with a form (actions get them in args under "attachments").
	 */
	public static class Attachment {
		private final String fileName;
		private final String contentType;
		private final InputStream stream;

		public Attachment(String fileName, String contentType, InputStream stream) {
			this.fileName = fileName;
			this.contentType = contentType;
			this.stream = stream;
		}

		public String getFileName() {
			return fileName;
		}

		public String getContentType() {
			return contentType;
		}

		public InputStream getStream() {
			return stream;
		}
	}

	/**
	 * One log message under construction; send() dispatches it.
	 */
	public class LogBuilder {
		private final LogEntry.Severity severity;
		private Throwable exception;
		private String detail;
		private String sticky;
		private String object;
		private int indirection;

		LogBuilder(LogEntry.Severity severity) {
			this.severity = severity;
		}

		public LogBuilder exception(Throwable e) {
			this.exception = e;
			return this;
		}

		public LogBuilder detail(Object detail) {
			this.detail = detail == null ? null : detail.toString();
			return this;
		}

		public LogBuilder sticky(String key) {
			this.sticky = key;
			return this;
		}

		public LogBuilder object(SystemObjectReference object) {
			this.object = object == null ? null : object.getClass().getSimpleName() + " " + object;
			return this;
		}

		public LogBuilder objectId(Object id) {
			this.object = id == null ? null : "id " + id;
			return this;
		}

		public LogBuilder indirection(int levels) {
			this.indirection = levels;
			return this;
		}

		public void send(String message) {
			// an entry that would not be logged, kept or seen by a log action is not built at all
			if (sticky == null && severity.ordinal() < getLogLevel().ordinal() && !hasLogActions()) return;
			LogEntry entry = new LogEntry(Statistic.this, severity, message, detail, exception, object, sticky, callSite(indirection));
			dispatchLogEntry(sticky == null ? entry : new StickyLogEntry(entry, sticky));
		}

		public void send(Object object) {
			if (sticky == null && severity.ordinal() < getLogLevel().ordinal() && !hasLogActions()) return;
			if (object instanceof Throwable && exception == null) {
				exception = (Throwable) object;
			}
			Pair<String, String> md = ObjectLogger.toMessage(object);
			if (detail == null) detail = md.getSecond();
			send(md.getFirst());
		}
	}

	private static final int RECENT_LOG_SIZE = 100;
	private static final Object treeLock = new Object();
	private static SystemTimer tickTimer;

	protected Statistic parent;
	private final String name;
	private final List<Statistic> children = new CopyOnWriteArrayList<>();
	private final List<Measurement> measurements = new CopyOnWriteArrayList<>();
	private final Map<String, LogEntry> stickies = new LinkedHashMap<>();
	private final LinkedList<LogEntry> recentLog = new LinkedList<>();
	private final List<LogAction> logActions = new CopyOnWriteArrayList<>();
	private volatile List<SerializableMap> logActionSettings = new ArrayList<>();
	private volatile LogEntry.Severity logLevel = LogEntry.Severity.INFO;
	private volatile ServiceStatus serviceStatus = ServiceStatus.NONE;
	private int sort = 100;
	private volatile boolean settingsApplied;

	protected Statistic(Statistic parent) {
		this(null, parent);
	}

	/**
	 * A node with a name of its own (else its name is its short description).
	 */
	protected Statistic(String name, Statistic parent) {
		this.name = name;
		this.parent = parent;
		if (parent != null) {
			parent.children.add(this);
		}
	}

	public abstract String getDescription();

	public abstract String getShortDescription();

	public String getName() {
		return name != null ? name : getShortDescription();
	}

	/**
	 * The path of names from the root, such as "Core/Checks/JVM Memory"; null for the root.
	 */
	public String getQualifyingName() {
		if (parent == null) return null;
		String p = parent.getQualifyingName();
		return p == null ? getName() : p + "/" + getName();
	}

	public String getLink() {
		String q = getQualifyingName();
		return q == null ? "statistic:" : "statistic:" + normalizeIdentifier(q);
	}

	public String getPropertyType() {
		return "statistic";
	}

	public List<Statistic> getChildren() {
		return children;
	}

	/**
	 * Takes the node (and all below it) out of the tree.
	 */
	public void removeFromParent() {
		if (parent != null) {
			parent.children.remove(this);
		}
	}

	public static String normalizeIdentifier(String name) {
		return name == null ? null : name.replaceAll("[^A-Za-z0-9_\\-/]", "_");
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public void setServiceStatus(ServiceStatus serviceStatus) {
		this.serviceStatus = serviceStatus;
	}

	// ------------------------------------------------------------------ logging

	public LogEntry.Severity getLogLevel() {
		applyStoredSettings();
		return logLevel;
	}

	public boolean logDebug() {
		return getLogLevel().ordinal() <= LogEntry.Severity.DEBUG.ordinal();
	}

	public boolean logInfo() {
		return getLogLevel().ordinal() <= LogEntry.Severity.INFO.ordinal();
	}

	public boolean logWarn() {
		return getLogLevel().ordinal() <= LogEntry.Severity.WARNING.ordinal();
	}

	public LogBuilder debug() {
		return new LogBuilder(LogEntry.Severity.DEBUG);
	}

	public LogBuilder info() {
		return new LogBuilder(LogEntry.Severity.INFO);
	}

	public LogBuilder warning() {
		return new LogBuilder(LogEntry.Severity.WARNING);
	}

	public LogBuilder error() {
		return new LogBuilder(LogEntry.Severity.ERROR);
	}

	public void debug(String message) {
		debug().send(message);
	}

	public void debug(Throwable t) {
		debug().send(t);
	}

	public void debug(Throwable t, String message) {
		debug().exception(t).send(message);
	}

	public void info(String message) {
		info().send(message);
	}

	public void warning(String message) {
		warning().send(message);
	}

	public void warning(Throwable t) {
		warning().send(t);
	}

	public void warning(Throwable t, String message) {
		warning().exception(t).send(message);
	}

	public void warning(String message, Throwable t) {
		warning().exception(t).send(message);
	}

	public void warning(Throwable t, String message, String detail) {
		warning().exception(t).detail(detail).send(message);
	}

	public void error(String message) {
		error().send(message);
	}

	public void error(Throwable t) {
		error().send(t);
	}

	public void error(Throwable t, String message) {
		error().exception(t).send(message);
	}

	public void error(Throwable t, String message, String detail) {
		error().exception(t).detail(detail).send(message);
	}

	public void error(String message, Throwable t) {
		error().exception(t).send(message);
	}

	/**
	 * Runs the node's log actions on the entry, keeps it when sticky, and logs it when its severity
	 * reaches the node's log level.
	 */
	public void dispatchLogEntry(LogEntry entry) {
		applyStoredSettings();
		if (LogAction.isStarted()) {
			for (LogAction action : getLogActions()) {
				try {
					if (action.handle(entry)) break;
				} catch (Exception e) {
					Log.warning(e);
				}
			}
		}
		LogEntry.Severity severity = entry.getLogLevel();
		if (severity == LogEntry.Severity.DISABLED) return;
		if (entry instanceof StickyLogEntry) {
			synchronized (stickies) {
				stickies.put(((StickyLogEntry) entry).getStickyKey(), entry);
			}
		}
		if (severity.ordinal() >= logLevel.ordinal()) {
			synchronized (recentLog) {
				recentLog.add(entry);
				while (recentLog.size() > RECENT_LOG_SIZE) {
					recentLog.removeFirst();
				}
			}
			Log.println(entry.toString());
		}
	}

	/**
	 * Forgets the node's recent log entries.
	 */
	public void clearLog() {
		synchronized (recentLog) {
			recentLog.clear();
		}
	}

	public void clearStickyLogEntry(String key) {
		synchronized (stickies) {
			stickies.remove(key);
		}
	}

	protected List<LogEntry> getStickyLogEntries() {
		synchronized (stickies) {
			return new ArrayList<>(stickies.values());
		}
	}

	private boolean hasLogActions() {
		return LogAction.isStarted() && !logActionSettings.isEmpty();
	}

	private List<LogAction> getLogActions() {
		synchronized (logActions) {
			if (logActions.isEmpty() && !logActionSettings.isEmpty()) {
				for (SerializableMap params : logActionSettings) {
					LogAction action = LogAction.create(this, params);
					if (action != null) logActions.add(action);
				}
			}
			return logActions;
		}
	}

	private static String callSite(int indirection) {
		StackTraceElement[] trace = new Throwable().getStackTrace();
		int skip = indirection;
		for (StackTraceElement e : trace) {
			if (e.getClassName().startsWith("valdator.commons.statistic.") || e.getClassName().startsWith("valdator.commons.logging.")) {
				continue;
			}
			if (skip-- > 0) continue;
			return e.toString();
		}
		return null;
	}

	// ------------------------------------------------------------------ measurements

	public Measurement addMeasurement(Measurement measurement) {
		applyStoredSettings();
		measurement.setSubSystem(getName());
		measurements.add(measurement);
		measurement.loadDefaults();
		SerializableMap stored = RootStatistic.getStoredSettings(getQualifyingName());
		SerializableMap ms = stored == null ? null : stored.getSerializableMap("measurements", null);
		SerializableMap md = ms == null ? null : ms.getSerializableMap(measurement.getName(), null);
		if (md != null) measurement.deserialize(md);
		startTicks();
		return measurement;
	}

	public List<Measurement> getMeasurements() {
		return measurements;
	}

	private Histogram getHistogram(String name, boolean counter, String unit) {
		synchronized (measurements) {
			for (Measurement m : measurements) {
				if (m instanceof Histogram && m.getName().equals(name)) return (Histogram) m;
			}
			Histogram h = unit == null ? new Histogram(counter, name) : new Histogram(counter, name, unit);
			addMeasurement(h);
			return h;
		}
	}

	/**
	 * Adds to the counter of that name, created on first use.
	 */
	public void count(String name, long amount) {
		getHistogram(name, true, null).add(amount);
	}

	public void count(String name, String unit, long amount) {
		getHistogram(name, true, unit).add(amount);
	}

	public void measure(String name, long value) {
		getHistogram(name, false, null).set(value);
	}

	public void measure(String name, String unit, long value) {
		getHistogram(name, false, unit).set(value);
	}

	private static void startTicks() {
		synchronized (treeLock) {
			if (tickTimer == null) {
				tickTimer = SystemTimer.ofPeriod(60 * 1000L).name("StatisticTick").call(() -> tick(RootStatistic.getRoot()));
			}
		}
	}

	private static void tick(Statistic node) {
		for (Measurement m : node.measurements) {
			try {
				m.onTick(node);
			} catch (Exception e) {
				Log.warning(e);
			}
		}
		for (Statistic child : node.children) {
			tick(child);
		}
	}

	// ------------------------------------------------------------------ state

	public Map<String, Object> getPropertyMap(int rc, int depth) {
		Map<String, Object> map = new HashMap<>();
		map.put("name", getName());
		map.put("qualifyingName", getQualifyingName());
		map.put("description", getDescription());
		map.put("type", getPropertyType());
		map.put("serviceStatus", serviceStatus.name());
		map.put("logLevel", logLevel.name());
		map.put("sort", sort);
		List<Object> ms = new ArrayList<>();
		for (Measurement m : measurements) {
			ms.add(m.getPropertyMap(false));
		}
		map.put("measurements", ms);
		List<Object> log = new ArrayList<>();
		synchronized (recentLog) {
			for (LogEntry entry : recentLog) {
				log.add(entry.toString());
			}
		}
		map.put("log", log);
		List<Object> sticky = new ArrayList<>();
		for (LogEntry entry : getStickyLogEntries()) {
			sticky.add(entry.toString());
		}
		map.put("sticky", sticky);
		if (rc < depth) {
			List<Object> cs = new ArrayList<>();
			for (Statistic child : children) {
				cs.add(child.getPropertyMap(rc + 1, depth));
			}
			map.put("children", cs);
		}
		return map;
	}

	public SerializableMap serializeSettings() {
		SerializableMap data = new SerializableMap();
		data.put("logLevel", logLevel.name());
		data.put("logActions", new ArrayList<Object>(logActionSettings));
		SerializableMap ms = new SerializableMap();
		for (Measurement m : measurements) {
			SerializableMap md = m.serialize();
			if (md != null) ms.put(m.getName(), md);
		}
		data.put("measurements", ms);
		return data;
	}

	/**
	 * Sets the node's settings; settings set so are not overwritten by the stored ones afterwards.
	 */
	@SuppressWarnings("unchecked")
	public void deserializeSettings(SerializableMap data) {
		settingsApplied = true;
		logLevel = LogEntry.Severity.fromString(data.getString("logLevel"), LogEntry.Severity.INFO);
		List<SerializableMap> actions = new ArrayList<>();
		Object list = data.get("logActions");
		if (list instanceof List) {
			for (Object o : (List<Object>) list) {
				if (o instanceof Map) actions.add(new SerializableMap((Map<String, Object>) o));
			}
		}
		synchronized (logActions) {
			for (LogAction action : logActions) {
				action.stop();
			}
			logActions.clear();
			logActionSettings = actions;
		}
		SerializableMap ms = data.getSerializableMap("measurements", null);
		if (ms != null) {
			for (Measurement m : measurements) {
				SerializableMap md = ms.getSerializableMap(m.getName(), null);
				if (md != null) m.deserialize(md);
			}
		}
	}

	/**
	 * Applies the stored settings of this node once, before it first logs or measures (the settings
	 * file is read at start).
	 */
	void applyStoredSettings() {
		if (settingsApplied) return;
		settingsApplied = true;
		SerializableMap stored = RootStatistic.getStoredSettings(getQualifyingName());
		if (stored != null) {
			deserializeSettings(stored);
		}
	}

	/**
	 * Clears the node's sticky entries and measurements.
	 */
	public void reset() {
		synchronized (stickies) {
			stickies.clear();
		}
		for (Measurement m : measurements) {
			m.reset();
		}
	}
}
