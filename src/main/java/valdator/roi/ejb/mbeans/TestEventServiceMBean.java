package valdator.roi.ejb.mbeans;

/**
 * Management interface of the test event service: the lifecycle the container calls.
 */
public interface TestEventServiceMBean {
	/**
	 * Called by the container to start the service; stop ends it.
	 */
	public void start();

	public void stop();

}
