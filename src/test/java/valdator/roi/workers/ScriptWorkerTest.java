package valdator.roi.workers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.RoiTestInstall;
import valdator.roi.statistic.workers.ScriptWorkerAction;

// Job 46: a script worker saved in the admin action runs its producer script and hands each job to its consumer script.
public class ScriptWorkerTest {

	@Test
	public void producerJobsReachConsumer() throws Exception {
		MetaDb metaDb = RoiTestInstall.connect().getMetaDbInstance();
		String key = "job46." + System.nanoTime();
		Map<String, Object> config = new HashMap<String, Object>();
		config.put("buttonId", "save");
		config.put("name", key);
		config.put("concurrency", 1);
		config.put("producer", "var l = new java.util.ArrayList();"
				+ " if (!java.lang.System.getProperty('" + key + ".p')) { java.lang.System.setProperty('" + key + ".p', 'x'); l.add('job-a'); } l;");
		config.put("consumer", "java.lang.System.setProperty('" + key + "', String(data));");
		ScriptWorkerAction.getInstance().runActionSync(config);
		try {
			for (int i = 0; i < 600 && System.getProperty(key) == null; i++) {
				Thread.sleep(100);
			}
			assertEquals("job-a", System.getProperty(key));
			// saved where the worker registry (Workers) reloads it from on the next start
			assertEquals(ScriptWorker.class.getName(), metaDb.getString("MAIN_MODULE_MANAGEMENT/workers/ScriptWorker/Class"));
			assertEquals(config.get("consumer"), metaDb.getString("MAIN_MODULE_MANAGEMENT/workers/ScriptWorker/" + key + "/Consumer"));
		} finally {
			Workers.get(key).remove();
		}
	}
}
