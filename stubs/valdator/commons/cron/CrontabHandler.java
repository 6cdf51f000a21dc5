package valdator.commons.cron;

import java.util.BitSet;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import valdator.commons.logging.Log;

/**
 * Stands in for the maker's commons library (valdator.commons.cron.CrontabHandler): runs named tasks at
 * the times of a crontab entry "minute hour day-of-month month day-of-week" (each field *, a number, a
 * range a-b, a list a,b and a step /n; day of week 0-7 with 0 and 7 Sunday). Checked once a minute;
 * each due task runs in a thread of its own.
 */
public class CrontabHandler {

	private static final Map<String, Entry> entries = new ConcurrentHashMap<>();
	private static SystemTimer timer;

	/**
	 * Adds (or replaces) the task under the name; an entry that cannot be read is logged and not added.
	 */
	public static void addCronTask(String name, String cronTime, CronBaseTask task) {
		try {
			entries.put(name, new Entry(cronTime, task));
		} catch (IllegalArgumentException e) {
			Log.error("Invalid cron time '" + cronTime + "' of " + name + ": " + e.getMessage());
			return;
		}
		startTimer();
	}

	public static void removeCronTask(String name) {
		entries.remove(name);
	}

	/**
	 * Removes every task whose name starts with the prefix.
	 */
	public static void removeAllCronTasks(String prefix) {
		for (Iterator<String> it = entries.keySet().iterator(); it.hasNext();) {
			if (it.next().startsWith(prefix)) it.remove();
		}
	}

	private static synchronized void startTimer() {
		if (timer != null) return;
		long now = System.currentTimeMillis();
		long toNextMinute = 60000 - now % 60000;
		timer = SystemTimer.ofDelay(toNextMinute, 60000).name("CrontabHandler").call(CrontabHandler::tick);
	}

	private static void tick() {
		// the timer runs at (or shortly after) the full minute it is for
		Calendar cal = Calendar.getInstance();
		for (Map.Entry<String, Entry> e : entries.entrySet()) {
			if (e.getValue().matches(cal)) {
				String name = e.getKey();
				CronBaseTask task = e.getValue().task;
				Thread t = new Thread(() -> {
					try {
						task.runTask();
					} catch (Throwable th) {
						Log.error("Cron task " + name + " failed", th);
					}
				}, "Cron " + name);
				t.setDaemon(true);
				t.start();
			}
		}
	}

	private static class Entry {
		private final BitSet minutes;
		private final BitSet hours;
		private final BitSet days;
		private final BitSet months;
		private final BitSet weekdays;
		private final boolean daysRestricted;
		private final boolean weekdaysRestricted;
		private final CronBaseTask task;

		Entry(String cronTime, CronBaseTask task) {
			String[] f = cronTime.trim().split("\\s+");
			if (f.length != 5) throw new IllegalArgumentException("5 fields expected");
			minutes = parse(f[0], 0, 59);
			hours = parse(f[1], 0, 23);
			days = parse(f[2], 1, 31);
			months = parse(f[3], 1, 12);
			weekdays = parse(f[4], 0, 7);
			if (weekdays.get(7)) weekdays.set(0);
			daysRestricted = !f[2].startsWith("*");
			weekdaysRestricted = !f[4].startsWith("*");
			this.task = task;
		}

		boolean matches(Calendar cal) {
			if (!minutes.get(cal.get(Calendar.MINUTE)) || !hours.get(cal.get(Calendar.HOUR_OF_DAY))
					|| !months.get(cal.get(Calendar.MONTH) + 1)) {
				return false;
			}
			boolean day = days.get(cal.get(Calendar.DAY_OF_MONTH));
			boolean weekday = weekdays.get(cal.get(Calendar.DAY_OF_WEEK) - 1);
			if (daysRestricted && weekdaysRestricted) return day || weekday;
			return day && weekday;
		}

		private static BitSet parse(String field, int min, int max) {
			BitSet set = new BitSet();
			for (String part : field.split(",")) {
				int step = 1;
				int slash = part.indexOf('/');
				if (slash >= 0) {
					step = Integer.parseInt(part.substring(slash + 1));
					part = part.substring(0, slash);
				}
				int from;
				int to;
				if (part.equals("*")) {
					from = min;
					to = max;
				} else if (part.indexOf('-') > 0) {
					from = Integer.parseInt(part.substring(0, part.indexOf('-')));
					to = Integer.parseInt(part.substring(part.indexOf('-') + 1));
				} else {
					from = Integer.parseInt(part);
					to = slash >= 0 ? max : from;
				}
				if (from < min || to > max || from > to || step < 1) throw new IllegalArgumentException("value out of range: " + field);
				for (int i = from; i <= to; i += step) {
					set.set(i);
				}
			}
			return set;
		}
	}
}
