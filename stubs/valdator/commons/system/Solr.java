package valdator.commons.system;

import java.io.File;

/**
 * Stands in for the maker's commons library (valdator.commons.system.Solr): whether a Solr installation
 * sits beside the server (&lt;server home&gt;/../../../solr, where the statistics look for its nodes).
 */
public class Solr {

	public static boolean isInstalled() {
		String serverHome = System.getProperty("jboss.server.home.dir");
		return serverHome != null && new File(serverHome + "/../../../solr").isDirectory();
	}
}
