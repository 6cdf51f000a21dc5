package valdator.commons.system;

import java.io.File;

/**
 * Stands in for the maker's commons library (valdator.commons.system.ExternalApplication): finds the
 * folder of an external tool (GHOSTSCRIPT: gs, IMAGEMAGICK: magick or convert), from the system property
 * valdator.tool.&lt;NAME&gt; (a folder) or else the PATH; null when it is not installed.
 */
public class ExternalApplication {

	public static String getToolPath(String tool) {
		String configured = System.getProperty("valdator.tool." + tool);
		if (configured != null && new File(configured).isDirectory()) return configured;
		String[] executables;
		switch (tool) {
			case "GHOSTSCRIPT":
				executables = new String[] { "gs", "gswin64c.exe", "gswin32c.exe" };
				break;
			case "IMAGEMAGICK":
				executables = new String[] { "magick", "convert", "magick.exe" };
				break;
			default:
				executables = new String[] { tool.toLowerCase() };
				break;
		}
		String path = System.getenv("PATH");
		if (path == null) return null;
		for (String dir : path.split(File.pathSeparator)) {
			for (String exe : executables) {
				File f = new File(dir, exe);
				if (f.isFile() && f.canExecute()) return f.getParentFile().getAbsolutePath();
			}
		}
		return null;
	}
}
