/*
 * Forces the worker-related singletons to initialise by calling each getInstance in turn, starting
 * with the root statistic.
 */
package valdator.roi.statistic.workers;

public class WorkersStatistics {

	public static void getInstance() throws Exception {
		WorkersStatistic.getInstance();
		ContentExtractorConfig.getInstance();
		QueryScriptAction.getInstance();
		ScriptWorkerAction.getInstance();
		MailCompressorConfig.getInstance();
	}

}
