/*
 * Management interface through which the content hash service is started and stopped.
 */
package valdator.roi.ejb.mbeans;

public interface ContentHashServiceMBean {
	public void start();

	public void stop();

}
