package valdator.roi.ejb.mbeans;

/**
 * Management interface of the JMS de-registration service: the lifecycle the container calls.
 */
public interface DeRegisterJMSServiceMBean {
	/**
	 * Called by the container to start the service; stop ends it.
	 */
	public void start();

	public void stop();

}
