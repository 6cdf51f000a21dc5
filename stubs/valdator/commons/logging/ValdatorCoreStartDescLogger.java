package valdator.commons.logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Stands in for the maker's commons library (valdator.commons.logging.ValdatorCoreStartDescLogger): the
 * start progress log. Each step goes to the log and to &lt;server home&gt;/log/startdesc.log, which holds
 * the latest step of the start (description and progress).
 */
public class ValdatorCoreStartDescLogger {

	public void writeDescToFile(String desc, String progress) {
		String text = progress == null || progress.isEmpty() ? desc.trim() : desc.trim() + " " + progress;
		Log.info(text);
		String home = System.getProperty("jboss.server.home.dir");
		if (home == null) return;
		File dir = new File(home, "log");
		dir.mkdirs();
		synchronized (ValdatorCoreStartDescLogger.class) {
			try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(dir, "startdesc.log")), StandardCharsets.UTF_8)) {
				w.write(desc);
				w.write('\n');
				w.write(progress == null ? "" : progress);
				w.write('\n');
			} catch (Exception e) {
				Log.warning(e);
			}
		}
	}
}
