package valdator.roi.common.beans;

/**
 * Tells whether the database auto update is running; while it runs, classes it is about to create
 * may not exist yet.
 */
public class AutoUpdateInfo {

	/**
	 * One flag for the whole JVM; false unless the auto update sets it.
	 */
	public static boolean inAutoUpdate = false;

}
