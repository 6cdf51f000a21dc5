/*
 * Management interface exposing the collector service's start and stop calls.
 */
package valdator.roi.ejb.mbeans;

public interface OldToPathIndexServiceMBean
	{

		public abstract void start();

		public abstract void stop();

	}
