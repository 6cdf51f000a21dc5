package valdator.commons.cron;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import valdator.commons.logging.Log;

/**
 * Stands in for the maker's commons library (valdator.commons.cron.SystemTimer): a named timer over a
 * java.util.concurrent scheduler. ofDelay/ofPeriod/ofDate say when, name(..) names it, call(..) starts
 * it, cancel() stops it. A periodic run that throws is logged and the timer goes on.
 */
public class SystemTimer {

	private static final AtomicInteger threadCount = new AtomicInteger();
	/** only fires the timers; the tasks run on the workers, so a long task holds up no other timer */
	private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "SystemTimer");
		t.setDaemon(true);
		return t;
	});
	private static final ExecutorService workers = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "SystemTimer-" + threadCount.incrementAndGet());
		t.setDaemon(true);
		return t;
	});

	private final long delay;
	private final long period;
	private String name = "SystemTimer";
	private volatile ScheduledFuture<?> future;
	private volatile boolean cancelled;

	private SystemTimer(long delay, long period) {
		this.delay = Math.max(0, delay);
		this.period = period;
	}

	/**
	 * Runs once after the delay (ms).
	 */
	public static SystemTimer ofDelay(long delay) {
		return new SystemTimer(delay, 0);
	}

	/**
	 * Runs after the delay, then every period (ms).
	 */
	public static SystemTimer ofDelay(long delay, long period) {
		return new SystemTimer(delay, period);
	}

	/**
	 * Runs every period (ms), the first time one period from now.
	 */
	public static SystemTimer ofPeriod(long period) {
		return new SystemTimer(period, period);
	}

	/**
	 * Runs once at the date (at once when it has passed).
	 */
	public static SystemTimer ofDate(Date date) {
		return new SystemTimer(date.getTime() - System.currentTimeMillis(), 0);
	}

	/**
	 * Runs at the date, then every period (ms).
	 */
	public static SystemTimer ofDate(Date date, long period) {
		return new SystemTimer(date.getTime() - System.currentTimeMillis(), period);
	}

	public SystemTimer name(String name) {
		this.name = name;
		return this;
	}

	/**
	 * Starts the timer with the task.
	 */
	public SystemTimer call(Runnable task) {
		Runnable run = () -> {
			if (cancelled) return;
			Thread thread = Thread.currentThread();
			String old = thread.getName();
			thread.setName(old + " " + name);
			try {
				task.run();
			} catch (Throwable t) {
				Log.error("Timer " + name + " failed", t);
			} finally {
				thread.setName(old);
			}
		};
		schedule(run, delay);
		return this;
	}

	/**
	 * A periodic timer is scheduled again when its run has ended.
	 */
	private void schedule(Runnable run, long wait) {
		if (cancelled) return;
		future = scheduler.schedule(() -> workers.execute(() -> {
			run.run();
			if (period > 0) schedule(run, period);
		}), wait, TimeUnit.MILLISECONDS);
	}

	public void cancel() {
		cancelled = true;
		ScheduledFuture<?> f = future;
		if (f != null) f.cancel(false);
	}
}
