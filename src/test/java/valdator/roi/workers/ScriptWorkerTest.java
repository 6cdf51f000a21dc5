/*
 * Three tests save script workers through admin actions and watch them through JVM system
 * properties. The JavaScript producer, consumer and query scripts set those properties through
 * java.lang.System, and the test polls them, so the scripts and the test share one JVM. Each test
 * removes its worker in a finally block with Workers.get(key).remove(), so a failed assertion does
 * not leave the worker running.
 */
package valdator.roi.workers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.RoiTestInstall;
import valdator.roi.ejb.client.beans.FolderObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.statistic.workers.QueryScriptAction;
import valdator.roi.statistic.workers.ScriptWorkerAction;

// A script worker saved in the admin action runs its producer script and hands each job to its consumer script; a query script runs for each hit of its query.
public class ScriptWorkerTest {

	@Test
	public void producerJobsReachConsumer() throws Exception {
		MetaDb metaDb = RoiTestInstall.connect().getMetaDbInstance();
		String key = "scriptworker." + System.nanoTime();
		Map<String, Object> config = new HashMap<String, Object>();
		config.put("buttonId", "save");
		config.put("name", key);
		config.put("concurrency", 1);
		// The producer returns a one-job list only on its first call; the key.p property marks
		// that it has run, and every later call returns an empty list.
		config.put("producer", "var l = new java.util.ArrayList();"
				+ " if (!java.lang.System.getProperty('" + key + ".p')) { java.lang.System.setProperty('" + key + ".p', 'x'); l.add('job-a'); } l;");
		// The consumer stores the job it receives as data under key, which the loop below waits
		// for.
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

	// a save whose consumer does not compile leaves the worker running its old producer
	@Test
	public void failedSaveKeepsTheRunningScripts() throws Exception {
		RoiTestInstall.connect();
		String key = "workerpair." + System.nanoTime();
		Map<String, Object> config = new HashMap<String, Object>();
		config.put("buttonId", "save");
		config.put("name", key);
		config.put("concurrency", 1);
		// The producer produces no jobs but sets the property to "old" on every run; this is what
		// lets the test see that it is still running.
		config.put("producer", "java.lang.System.setProperty('" + key + "', 'old'); null;");
		config.put("consumer", "");
		ScriptWorkerAction.getInstance().runActionSync(config);
		try {
			ScriptWorker worker = (ScriptWorker) Workers.get(key);
			for (int i = 0; i < 600 && System.getProperty(key) == null; i++) {
				Thread.sleep(100);
			}
			// The consumer "}" does not compile, so setScripts must throw, and the worker must
			// keep both of its old scripts.
			assertThrows(Exception.class, () -> worker.setScripts("java.lang.System.setProperty('" + key + "', 'new'); null;", "}"));
			// Clearing the property and waiting for it to come back shows that a producer still
			// runs after the failed call; the value "old" shows which producer it was.
			System.clearProperty(key);
			for (int i = 0; i < 600 && System.getProperty(key) == null; i++) {
				Thread.sleep(100);
			}
			assertEquals("old", System.getProperty(key));
		} finally {
			Workers.get(key).remove();
		}
	}

	@Test
	public void queryScriptRunsForEachHitOfItsQuery() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		String p = "qs" + System.nanoTime();
		List<String> uuids = new ArrayList<>();
		try (Transaction t = new Transaction()) {
			for (String name : new String[] { p + "a", p + "b" }) {
				FolderObjectClientBeanDefinition def = new FolderObjectClientBeanDefinition(sc);
				def.setName(name);
				def.setAddToFolderOption(sc.getRootFolder());
				uuids.add(sc.createGlobalObject(def).getUUID());
			}
			t.commit();
		}
		// The script stores each hit's uuid under p.<folder name>, and the query matches both new
		// folders by their name prefix.
		QueryScriptAction.create(p, 1, "java.lang.System.setProperty('" + p + ".' + data.name, String(data.uuid));", false, "name:" + p + "*", "name");
		try {
			// the index is built in the background
			for (int i = 0; i < 400 && System.getProperty(p + "." + p + "b") == null; i++) {
				Thread.sleep(100);
			}
			// String.valueOf turns a missing property into "null", because List.of rejects null;
			// the assertion then reports a mismatch instead of throwing.
			assertEquals(uuids, List.of(String.valueOf(System.getProperty(p + "." + p + "a")), String.valueOf(System.getProperty(p + "." + p + "b"))));
			assertEquals("name:" + p + "*", sc.getMetaDbInstance().getString("MAIN_MODULE_MANAGEMENT/workers/QueryScript/" + p + "/Query"));
		} finally {
			Workers.get(p).remove();
		}
	}
}
