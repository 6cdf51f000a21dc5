package valdator.roi.ejb.mbeans;

/**
 * Management interface of the event assistance removal service: the lifecycle the container calls.
 */
public interface EventAssistanceRemovalServiceMBean {
	/**
	 * Called by the container to start the service; stop ends it.
	 */
	public void start();

	public void stop();

}
