package valdator.commons.logging;

import java.text.SimpleDateFormat;
import java.util.Date;

import valdator.commons.statistic.Statistic;
import valdator.commons.string.StringConverterUtils;

/**
 * Stands in for the maker's commons library (valdator.commons.logging.LogEntry): one log message of a
 * statistic node with its severity, details, exception, object and call site.
 */
public class LogEntry {

	public enum Severity {
		DEBUG, INFO, WARNING, ERROR, DISABLED;

		public static Severity fromString(String value, Severity _default) {
			if (value == null) return _default;
			String v = value.trim().toUpperCase();
			if (v.equals("WARN")) return WARNING;
			for (Severity s : values()) {
				if (s.name().equals(v)) return s;
			}
			return _default;
		}
	}

	private final Statistic statistic;
	private final long time;
	private Severity logLevel;
	private String message;
	private String details;
	private Throwable exception;
	private String object;
	private String stickyKey;
	private final String callSite;
	private final String thread;

	public LogEntry(Statistic statistic, Severity logLevel, String message, String details, Throwable exception, String object,
			String stickyKey, String callSite) {
		this.statistic = statistic;
		this.time = System.currentTimeMillis();
		this.logLevel = logLevel;
		this.message = message;
		this.details = details;
		this.exception = exception;
		this.object = object;
		this.stickyKey = stickyKey;
		this.callSite = callSite;
		this.thread = Thread.currentThread().getName();
	}

	protected LogEntry(LogEntry other, String stickyKey) {
		this(other.statistic, other.logLevel, other.message, other.details, other.exception, other.object, stickyKey, other.callSite);
	}

	public long getTime() {
		return time;
	}

	public Severity getLogLevel() {
		return logLevel;
	}

	public void setLogLevel(Severity logLevel) {
		this.logLevel = logLevel;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getStickyKey() {
		return stickyKey;
	}

	public String getCallSite() {
		return callSite;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS").format(new Date(time)));
		sb.append(' ').append(logLevel).append(" [").append(statistic == null ? "-" : statistic.getName()).append("] (").append(thread)
				.append(") ").append(message);
		if (object != null) sb.append("\n  object: ").append(object);
		if (callSite != null && logLevel.ordinal() >= Severity.WARNING.ordinal() && logLevel != Severity.DISABLED) sb.append("\n  at: ").append(callSite);
		if (details != null) sb.append("\n  ").append(details);
		if (exception != null) sb.append("\n").append(StringConverterUtils.toString(exception));
		return sb.toString();
	}
}
