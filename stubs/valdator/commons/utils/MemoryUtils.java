package valdator.commons.utils;

/**
 * Stands in for the maker's commons library (valdator.commons.utils.MemoryUtils): heap use of the JVM.
 */
public class MemoryUtils {

	/**
	 * Runs the garbage collector a few times so that the used memory settles.
	 */
	public void runGC() {
		for (int i = 0; i < 4; i++) {
			System.gc();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	public long usedMemory() {
		Runtime rt = Runtime.getRuntime();
		return rt.totalMemory() - rt.freeMemory();
	}
}
