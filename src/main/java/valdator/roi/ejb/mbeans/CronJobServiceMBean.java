package valdator.roi.ejb.mbeans;

/**
 * Management interface of the cron job service: the lifecycle the container calls.
 */
public interface CronJobServiceMBean {
	/**
	 * Called by the container to start the service; stop ends it.
	 */
	public void start();

	public void stop();

}
