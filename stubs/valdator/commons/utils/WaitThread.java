package valdator.commons.utils;

/**
 * Stands in for the maker's commons library (valdator.commons.utils.WaitThread): waits the given time
 * (ms) in the calling thread.
 */
public class WaitThread {
	private final long waitTime;

	public WaitThread(long waitTime) {
		this.waitTime = waitTime;
	}

	public void doWait() {
		try {
			Thread.sleep(Math.max(0, waitTime));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
