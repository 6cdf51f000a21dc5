package valdator.commons.cron;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the maker's commons library (valdator.commons.cron.Trace): tells what the server's
 * background threads are doing. Trace.auto(name) opens a trace for the current thread in the group of
 * that name; starting(), working(..), waiting(..), ended() and failed() set its state, close() removes it.
 * When tracing is enabled each thread also keeps the history of its steps with their times.
 */
public class Trace {

	private static final int MAX_HISTORY = 100;
	private static final Map<String, Group> groups = new ConcurrentHashMap<>();
	private static volatile boolean enabled;

	public static Auto auto(String name) {
		Group group = groups.computeIfAbsent(name, Group::new);
		Info info = new Info(Thread.currentThread().getName());
		group.infos.add(info);
		return new Auto(group, info);
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean enabled) {
		Trace.enabled = enabled;
	}

	public static List<Group> getThreadGroups() {
		return new ArrayList<>(groups.values());
	}

	public static List<Info> getThreadList(String groupName) {
		Group group = groups.get(groupName);
		return group == null ? new ArrayList<>() : new ArrayList<>(group.infos);
	}

	/**
	 * The traces opened under one name.
	 */
	public static class Group {
		private final String name;
		private final List<Info> infos = new CopyOnWriteArrayList<>();

		Group(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public Map<String, Object> getPropertyMap(boolean fullDetails) {
			Map<String, Object> map = new HashMap<>();
			map.put("name", name);
			List<Object> threads = new ArrayList<>();
			for (Info info : infos) {
				threads.add(info.getPropertyMap(fullDetails));
			}
			map.put("threads", threads);
			return map;
		}
	}

	/**
	 * The state of one traced thread.
	 */
	public static class Info {
		private final String thread;
		private final long created = System.currentTimeMillis();
		private volatile String state = "created";
		private volatile String activity;
		private volatile long since = created;
		private final LinkedList<String> history = new LinkedList<>();

		Info(String thread) {
			this.thread = thread;
		}

		void set(String state, String activity) {
			long now = System.currentTimeMillis();
			if (enabled) {
				synchronized (history) {
					history.add(new java.util.Date(now) + " " + state + (activity == null ? "" : ": " + activity) + " (previous step "
							+ (now - since) + " ms)");
					while (history.size() > MAX_HISTORY) {
						history.removeFirst();
					}
				}
			}
			this.state = state;
			this.activity = activity;
			this.since = now;
		}

		public void clear() {
			synchronized (history) {
				history.clear();
			}
		}

		public Map<String, Object> getPropertyMap(boolean fullDetails) {
			Map<String, Object> map = new HashMap<>();
			map.put("thread", thread);
			map.put("created", created);
			map.put("state", state);
			map.put("activity", activity);
			map.put("since", since);
			if (fullDetails) {
				synchronized (history) {
					map.put("history", new ArrayList<>(history));
				}
			}
			return map;
		}
	}

	/**
	 * An open trace; closing it removes the thread from its group.
	 */
	public static class Auto implements AutoCloseable {
		private final Group group;
		private final Info info;

		Auto(Group group, Info info) {
			this.group = group;
			this.info = info;
		}

		public void starting() {
			info.set("starting", null);
		}

		public void working(String activity) {
			info.set("working", activity);
		}

		public void waiting(String activity) {
			info.set("waiting", activity);
		}

		public void ended() {
			info.set("ended", null);
		}

		public void failed() {
			info.set("failed", null);
		}

		public void close() {
			group.infos.remove(info);
		}
	}
}
