package valdator.roi.statistic.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import valdator.commons.statistic.CoreStatistic;
import valdator.commons.statistic.SystemAction;
import valdator.commons.statistic.SystemTaskException;
import valdator.roi.RoiTestInstall;
import valdator.roi.RoiTestServer;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.common.SessionController;

// Job 47: the admin JS console runs a posted script in an EngineContext (Rhino) with the admin session.
public class JavaScriptActionTest {

	@Test
	public void consoleExecutesScriptWithSession() throws Exception {
		RoiTestServer.connect();
		String key = "job47." + System.nanoTime();
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("buttonId", "execute");
		args.put("name", key);
		args.put("js", "java.lang.System.setProperty('" + key + "', String(sc.getRootFolder().getId() + 1));");
		SystemAction console = (SystemAction) JavaScriptAction.getInstance();
		assertTrue(console.runActionSync(args));
		console.runActionAsync(args);
		assertEquals("10000", System.getProperty(key));
		// saving a named script adds one node, not one more for every stored script
		args.put("buttonId", "save");
		console.runActionSync(args);
		assertEquals(1, CoreStatistic.getInstance().getGroup("Actions").getChildren().stream().filter(s -> key.equals(s.getName())).count());
	}

	// the default script requires common/objects; a library module requires its neighbour
	@Test
	public void theDefaultScriptRequiresLibraries() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		String key = "job47lib" + System.nanoTime();
		FolderObjectClientBean library = ((FolderObjectClientBean) sc.findGlobalObjectByPath("/valdator/roi/Scripting/Libraries")).createPath(key);
		FileObjectClientBean.createFile(sc, "main.js", library, new ByteArrayInputStream("exports.value = require('./helper').base + 1;".getBytes(StandardCharsets.UTF_8)));
		FileObjectClientBean.createFile(sc, "helper.js", library, new ByteArrayInputStream("module.exports = { base: 41 };".getBytes(StandardCharsets.UTF_8)));
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("name", key);
		args.put("js", JavaScriptAction.DEFAULT_JS + "java.lang.System.setProperty('" + key + "', String(require('" + key + "/main').value));");
		SystemAction console = (SystemAction) JavaScriptAction.getInstance();
		// the engines load the auto library (require) when they scan the library folder, once a minute
		for (int i = 0; i < 90 && System.getProperty(key) == null; i++) {
			try {
				console.runActionAsync(args);
			} catch (SystemTaskException e) {
				Thread.sleep(1000);
			}
		}
		assertEquals("42", System.getProperty(key));
	}
}
