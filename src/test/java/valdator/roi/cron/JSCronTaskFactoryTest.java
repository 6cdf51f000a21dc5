/*
 * Stores a one-line script as a repository file, passes its object id as the JS parameter, runs
 * the factory, and checks that the script set the target folder's description to the marker.
 */
package valdator.roi.cron;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

import valdator.roi.RoiTestInstall;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.common.SessionController;

// Scheduled JavaScript - the cron factory runs a repository script given by its JS parameter.
class JSCronTaskFactoryTest {

	@Test
	void runsTheRepositoryScript() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		String marker = "js-cron-" + System.nanoTime();
		FolderObjectClientBean target = sc.getRootFolder().createPath(marker);
		// The script calls sc, so the factory must give it the session under that name; the
		// target's id is written into the source text.
		String js = "sc.getGlobalObjectById(" + target.getId() + ").setDescription('" + marker + "');";
		FileObjectClientBean script = FileObjectClientBean.createFile(sc, marker + ".js", sc.getRootFolder(),
				new ByteArrayInputStream(js.getBytes(StandardCharsets.UTF_8)));

		Hashtable<String, String> parameters = new Hashtable<String, String>();
		// The JS parameter carries the script's object id as a decimal string, not a path.
		parameters.put("JS", String.valueOf(script.getId()));
		new JSCronTaskFactory().runCronJob(sc, marker, parameters);

		assertEquals(marker, sc.getGlobalObjectById(target.getId()).getDescription());
	}
}
