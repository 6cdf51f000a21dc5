package valdator.roi.ejb.mbeans;

/**
 * Management interface of the time-phased action service: the lifecycle the container calls.
 */
public interface TimePhasedActionServiceMBean {
	/**
	 * Called by the container to start the service; stop ends it.
	 */
	public void start();

	public void stop();

}
