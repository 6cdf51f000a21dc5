/*
 * Lifecycle contract with start and stop, implemented by ObjectChangeService.
 */
package valdator.roi.ejb.mbeans;

public interface ObjectChangeServiceMBean {
    public void start();

    public void stop();

}
