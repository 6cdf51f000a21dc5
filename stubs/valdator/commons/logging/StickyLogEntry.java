package valdator.commons.logging;

/**
 * Stands in for the maker's commons library (valdator.commons.logging.StickyLogEntry): a log entry that
 * stays on its statistic node under a key until the key is cleared.
 */
public class StickyLogEntry extends LogEntry {

	public StickyLogEntry(LogEntry entry, String key) {
		super(entry, key);
	}
}
