package valdator.roi.ejb.common;

/**
 * A task ContentUtils runs on stored content, chosen by file extension.
 */
public interface ContentTaskInterface {

	/**
	 * Runs with the caller's session and may throw to the caller.
	 */
	public void runTask(SessionController sessionController, ContentInterface contentInterface, boolean contentChanged) throws Exception;
}
