package valdator.commons.cron;

/**
 * Stands in for the maker's commons library (valdator.commons.cron.CronBaseTask): a task that
 * {@link CrontabHandler} runs at the times of its cron entry.
 */
public abstract class CronBaseTask {

	public abstract void runTask();
}
