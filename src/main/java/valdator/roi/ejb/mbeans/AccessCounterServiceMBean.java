package valdator.roi.ejb.mbeans;

/**
 * Management interface of the access counter service: the lifecycle the container calls.
 */
public interface AccessCounterServiceMBean {
	/**
	 * Called by the container to start the service; stop ends it.
	 */
	public void start();

	public void stop();

}
