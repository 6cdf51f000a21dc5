package valdator.commons.statistic.settings;

import java.io.File;

/**
 * Stands in for the maker's commons library (valdator.commons.statistic.settings.VersionInfo): where the
 * statistic settings file (JSON with a "versioninfo" block) lives: &lt;server home&gt;/data/statistic-settings.json.
 */
public class VersionInfo {
	public static final String SETTINGS_FILE_PATH = System.getProperty("jboss.server.home.dir", ".") + File.separator + "data"
			+ File.separator + "statistic-settings.json";
}
