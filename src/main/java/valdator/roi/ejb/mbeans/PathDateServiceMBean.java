/*
 * Lifecycle contract implemented by PathDateService: start launches its worker, stop ends it.
 */
package valdator.roi.ejb.mbeans;

public interface PathDateServiceMBean
{
  public void start();

  public void stop();
}
