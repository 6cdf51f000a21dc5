/*
 * Management interface exposing the path index service's start and stop calls.
 */
package valdator.roi.ejb.mbeans;

public interface OldPathIndexServiceMBean
	{

		public abstract void start();

		public abstract void stop();

	}
