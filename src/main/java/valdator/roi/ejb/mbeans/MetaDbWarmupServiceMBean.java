package valdator.roi.ejb.mbeans;

/**
 * Management interface of the MetaDb warm-up service: the lifecycle the container calls.
 */
public interface MetaDbWarmupServiceMBean {
	/**
	 * Called by the container to start the service; stop ends it.
	 */
	public void start();

	public void stop();

}
