package valdator.commons.utils;

/**
 * Stands in for the maker's commons library (valdator.commons.utils.EnvTools): the server's home
 * directory (system property jboss.home.dir, else the working directory).
 */
public class EnvTools {

	public String getHomeDir() {
		return System.getProperty("jboss.home.dir", System.getProperty("user.dir"));
	}
}
