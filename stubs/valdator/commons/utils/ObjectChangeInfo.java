package valdator.commons.utils;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stands in for the maker's commons library (valdator.commons.utils.ObjectChangeInfo): one object change
 * event; {@link #changeInfos} keeps the latest 1000.
 */
public class ObjectChangeInfo {

	private static final int MAX_ENTRIES = 1000;

	public static final ConcurrentLinkedQueue<ObjectChangeInfo> changeInfos = new ConcurrentLinkedQueue<ObjectChangeInfo>() {
		private static final long serialVersionUID = 1L;

		public boolean add(ObjectChangeInfo info) {
			boolean added = super.add(info);
			while (size() > MAX_ENTRIES) {
				poll();
			}
			return added;
		}
	};

	public long id;
	public String className;
	public String eventType;
	public long rightId;
	public long timeStamp;
}
