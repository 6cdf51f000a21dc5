package valdator.roi.ejb.mbeans;

/**
 * Management interface of the timer services: the lifecycle the container calls and the
 * timer attributes (delay and period in minutes, a start date, or hour and minute of day).
 */
public interface GenericTimerServiceMBean {
	/**
	 * Called by the container to start the timer; stop ends it.
	 */
	public void start();

	public void stop();

	public void setDelay(long delay);

	public void setPeriod(long period);

	public void setDate(String date);

	/**
	 * Hour and minute are passed as strings, not numbers.
	 */
	public String getHour();

	public void setHour(String hour);

	public String getMinute();

	public void setMinute(String minute);

}
