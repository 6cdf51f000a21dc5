/*
 * Holds a single smart folder statistic node, created when the class initializes and attached to
 * the core statistic's "Sub Statistics" group. Once services have started, it detaches itself
 * unless the SmartFolder module is active.
 */
package valdator.roi.statistic;

import valdator.commons.server.ServiceUtils;
import valdator.commons.statistic.CoreStatistic;
import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.SystemStatistic;
import valdator.roi.common.utils.InstallUtil;

public class SmartFolderStatistic extends SystemStatistic {

	private static final SmartFolderStatistic instance = new SmartFolderStatistic(CoreStatistic.getInstance().getGroup("Sub Statistics"));

	private SmartFolderStatistic(final Statistic parent) {
		super(parent);
		// The module check is deferred until services have started; when the module is inactive
		// the node removes itself from its parent and is no longer listed.
		ServiceUtils.whenStarted(() -> {
			if (!InstallUtil.isModuleActive("SmartFolder")) removeFromParent();
		});
	}

	public static SmartFolderStatistic getInstance() {
		return instance;
	}

	public String getDescription() {
		return "smart folder statistic";
	}

	public String getShortDescription() {
		return "smart folder";
	}
}
