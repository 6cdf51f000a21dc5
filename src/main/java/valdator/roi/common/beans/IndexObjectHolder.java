package valdator.roi.common.beans;

import java.io.Serializable;

/**
 * One entry of the text index queues (totextindex, totextindex1, totextindex2 for priority 0, 1
 * and 2). The raw id is the object id, negated for a deleted object; sortid orders the queue rows.
 */
public class IndexObjectHolder implements Serializable {

	private final int priority;

	/**
	 * Negative for a delete: -42 means object 42 was deleted, and getId gives 42 for both cases.
	 */
	private final long rawId;

	private final String uuid;

	private final long sortId;

	public IndexObjectHolder(int priority, long rawId, String uuid, long sortId) {
		this.priority = priority;
		this.rawId = rawId;
		this.uuid = uuid;
		this.sortId = sortId;
	}

	/**
	 * Queue table of the priority: totextindex for 0, totextindex1 and totextindex2 for 1 and 2.
	 */
	public static String getQueue(int priority) {
		// Any other priority is appended as a number, e.g. 2 gives totextindex2.
		return priority == 0 ? "totextindex" : "totextindex" + priority;
	}

	public String getQueue() {
		return getQueue(priority);
	}

	public int getPriority() {
		return priority;
	}

	/**
	 * The object id, whether the entry is a change or a delete.
	 */
	public long getId() {
		return Math.abs(rawId);
	}

	public long getRawId() {
		return rawId;
	}

	public String getUuid() {
		return uuid;
	}

	public long getSortId() {
		return sortId;
	}
}
