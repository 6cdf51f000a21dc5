package valdator.roi.ejb.mbeans;

/**
 * Management interface of the expiration date service: the lifecycle the container calls.
 */
public interface ExpirationDateServiceMBean {
	/**
	 * Called by the container to start the service; stop ends it.
	 */
	public void start();

	public void stop();

}
