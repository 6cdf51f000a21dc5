/*
 * Abstract base that schedules the Runnable a subclass supplies from getTimerTask, using settings
 * injected through the setters before start. start turns the date or hour/minute settings into a
 * start date. It then picks one scheduling mode from which of delay, period and start date are
 * set, creates the SystemTimer, and only after that calls the initialize hook. stop cancels that
 * timer.
 */
package valdator.roi.ejb.mbeans;

import valdator.commons.cron.SystemTimer;
import valdator.commons.logging.ValdatorCoreStartDescLogger;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Base Class for all Timer MBeans
 */
public abstract class GenericTimerService implements GenericTimerServiceMBean {
	/**
	 * Delay and period are in minutes and -1 means unset; start multiplies them by 60,000, so
	 * delay 5 and period 60 give a first run after 300,000 ms and then one every 3,600,000 ms.
	 */
	private long delay = -1;
	private long period = -1;
	private String date = null;

	private String hour = null;
	private String minute = null;

	private SystemTimer timer = null;

	/**
	 * Called on service start
	 */
	public void start() {
		Date startDate = null;
		try {
			// Writes start message to the start.log
			ValdatorCoreStartDescLogger startLogger = new ValdatorCoreStartDescLogger();
			startLogger.writeDescToFile("Starting generic timer service...\n\n", "");

			// get Date from Config
			if (date != null) {
				// A date in yyyy/MM/dd form wins over hour and minute; if it fails to parse, the
				// exception is printed and startDate stays null.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
				startDate = sdf.parse(date);
			} else if (hour != null && minute != null) {
				// Today at the given hour and minute, keeping the current seconds; e.g. at 14:30
				// with hour 9 and minute 0 the time 09:00 has passed, so 24 hours are added to run
				// tomorrow at 09:00. If hour or minute is not a number, startDate remains the
				// current moment.
				startDate = new Date();
				startDate.setHours(Integer.parseInt(hour));
				startDate.setMinutes(Integer.parseInt(minute));
				if (startDate.getTime() < System.currentTimeMillis()) {
					startDate = new Date(startDate.getTime() + (1000L * 60 * 60 * 24));
				}
			}
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}

		// Starts service according to timer
		System.err.println("**************************************************");
		System.err.println("TimerTask, class: " + this.getClass().getName());

		// Delay takes precedence over any start date; the branches are tried in the order delay
		// with period, delay alone, start date with period, start date alone.
		if (delay != -1 && period != -1) {
			System.err.println("Timer: Delay: " + delay + ", Period: " + period);

			timer = SystemTimer.ofDelay(delay * 1000L * 60, period * 1000L * 60)
					.name("GenericTimerService")
					.call(getTimerTask());

		} else if (delay != -1) {
			System.err.println("Timer: Delay: " + delay);
			timer = SystemTimer.ofDelay(delay * 1000L * 60)
					.name("GenericTimerService")
					.call(getTimerTask());

		} else if (startDate != null && period != -1) {
			System.err.println("Timer: StartDate: " + startDate + ", Period: " + period);
			timer = SystemTimer.ofDate(startDate, period * 1000L * 60)
					.name("GenericTimerService")
					.call(getTimerTask());
		} else if (startDate != null) {
			System.err.println("Timer: StartDate: " + startDate);
			timer = SystemTimer.ofDate(startDate)
					.name("GenericTimerService")
					.call(getTimerTask());
		} else {
			/**
			 * Runs immediately if neither delay nor start date is configured
			 */
			timer = SystemTimer.ofDelay(0L)
					.name("GenericTimerService")
					.call(getTimerTask());
		}

		/**
		 * Call the initialize method of derivered classes
		 */
		initialize();

		System.err.println("**************************************************");
	}

	public void stop() {
		// Cancels the timer created by start and drops the reference so a later start builds a new
		// one.
		timer.cancel();
		timer = null;
	}

	/**
	 * Returns the runnable task to execute
	 */
	protected abstract Runnable getTimerTask();

	/**
	 * Hook for derived classes, called after the timer is set up
	 */
	protected void initialize() {
	}

	public void setDelay(long delay) {
		this.delay = delay;
	}

	public void setPeriod(long period) {
		this.period = period;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getHour() {
		return hour;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public String getMinute() {
		return minute;
	}

	public void setMinute(String minute) {
		this.minute = minute;
	}
}
