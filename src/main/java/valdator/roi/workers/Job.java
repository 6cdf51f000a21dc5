/*
 * Pairs an id with the Runnable a worker executes for it.
 */
package valdator.roi.workers;

public class Job
{
	public String id;
	public Runnable worker;

	public Job(String id, Runnable worker)
	{
		this.id = id;
		this.worker = worker;
	}
}
