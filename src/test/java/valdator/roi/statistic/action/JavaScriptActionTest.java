package valdator.roi.statistic.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import valdator.commons.statistic.CoreStatistic;
import valdator.commons.statistic.SystemAction;
import valdator.roi.RoiTestServer;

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
}
