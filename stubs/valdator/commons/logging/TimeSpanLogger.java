package valdator.commons.logging;

import valdator.commons.statistic.Statistic;

/**
 * Stands in for the maker's commons library (valdator.commons.logging.TimeSpanLogger): times a block.
 * Built fluently (name, objectId, logAs level, alertAs level from alertAt ms, measurement) and opened with
 * auto(); closing logs the duration to the statistic at the log level (the alert level once it reaches
 * alertAt) and, with measurement(), records it as the measurement of that name in ms.
 */
public class TimeSpanLogger {

	private final Statistic stat;
	private String name = "Time span";
	private Object objectId;
	private LogEntry.Severity logAs = LogEntry.Severity.DEBUG;
	private LogEntry.Severity alertAs = LogEntry.Severity.WARNING;
	private long alertAt = Long.MAX_VALUE;
	private boolean measurement;

	public TimeSpanLogger(Statistic stat) {
		this.stat = stat;
	}

	public TimeSpanLogger name(String name) {
		this.name = name;
		return this;
	}

	public TimeSpanLogger objectId(Object objectId) {
		this.objectId = objectId;
		return this;
	}

	public TimeSpanLogger logAs(String severity) {
		this.logAs = LogEntry.Severity.fromString(severity, LogEntry.Severity.DEBUG);
		return this;
	}

	public TimeSpanLogger alertAs(String severity) {
		this.alertAs = LogEntry.Severity.fromString(severity, LogEntry.Severity.WARNING);
		return this;
	}

	public TimeSpanLogger alertAt(long millis) {
		this.alertAt = millis;
		return this;
	}

	public TimeSpanLogger measurement() {
		this.measurement = true;
		return this;
	}

	public Auto auto() {
		return new Auto();
	}

	/**
	 * A running time span; close() ends it.
	 */
	public class Auto implements AutoCloseable {
		private final long start = System.currentTimeMillis();

		public void close() {
			long duration = System.currentTimeMillis() - start;
			if (measurement) {
				stat.measure(name, "ms", duration);
			}
			LogEntry.Severity severity = duration >= alertAt ? alertAs : logAs;
			if (severity.ordinal() < stat.getLogLevel().ordinal()) return;
			Statistic.LogBuilder b;
			switch (severity) {
				case ERROR:
					b = stat.error();
					break;
				case WARNING:
					b = stat.warning();
					break;
				case INFO:
					b = stat.info();
					break;
				default:
					b = stat.debug();
					break;
			}
			if (objectId != null) b.objectId(objectId);
			b.send(name + ": " + duration + " ms");
		}
	}
}
