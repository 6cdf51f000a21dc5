/*
 * Declares one task entry point taking session, content, change flag and configuration text.
 */
package valdator.roi.ejb.common;

public interface ConfigurableContentTaskInterface {

	public void runTask(SessionController sessionController,
			ContentInterface contentInterface,
			boolean contentChanged,
			String configuration)
					throws Exception;

}
