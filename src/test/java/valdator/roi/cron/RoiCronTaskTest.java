/*
 * Three tests. The first checks that parameters a job changes are saved back to its MetaDb entry.
 * The second checks that a job runs as the system user, that a second run of the same name is
 * skipped while the first runs, and that the name leaves runningJobs once the run is done. The
 * third checks that CrontabHandler fires an entry for the next minute during that minute. The
 * static fields carry state between the Recorder that RoiCronTask builds from its class name and
 * the test thread.
 */
package valdator.roi.cron;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import valdator.commons.cron.CronBaseTask;
import valdator.commons.cron.CrontabHandler;
import valdator.roi.RoiTestInstall;
import valdator.roi.RoiTestServer;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.metadb.util.MetaDbUtil;

// Cron jobs - the runner the scheduler starts for a cron entry.
class RoiCronTaskTest {

	/**
	 * The fields are static because the task creates Recorder by class name, so the test cannot
	 * hand it an instance, and volatile so that the runner thread's writes are seen here.
	 */
	static final AtomicInteger runs = new AtomicInteger();
	static volatile String user;
	static volatile CountDownLatch started;
	static volatile CountDownLatch release;

	/** A cron factory as an admin registers one under cronjob/control/NAME/Class. */
	public static class Recorder implements RoiCronTaskInterface {
		@Override
		public void runCronJob(SessionController sc, String settingName, Hashtable<String, String> parameters) throws Exception {
			user = sc.getLoginUser().getName();
			runs.incrementAndGet();
			started.countDown();
			// Keeps the first run busy until the test counts release down; the 10-second limit
			// stops the run from hanging for good.
			release.await(10, TimeUnit.SECONDS);
		}
	}

	/** A cron factory that records the time of its run in its parameters. */
	public static class Stamper implements RoiCronTaskInterface {
		@Override
		public void runCronJob(SessionController sc, String settingName, Hashtable<String, String> parameters) throws Exception {
			// With Run set to "first" this stores "first-done", which the first test then reads
			// from the entry.
			parameters.put("LastRun", parameters.get("Run") + "-done");
		}
	}

	@Test
	void parametersTheJobChangesAreSavedToItsEntry() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		String name = "RoiCronTaskTest" + System.nanoTime();
		String key = "MAIN_MODULE_MANAGEMENT/cronjob/control/" + name;
		try (MetaDbUtil mdu = new MetaDbUtil(sc, key)) {
			mdu.setString("CronTime", "#0 0 1 1 *");
			mdu.setString("Class", Stamper.class.getName());
			// The names and values arrays pair up by index: Run maps to first.
			mdu.setStringArray("ParameterNames", new String[] { "Run" });
			mdu.setStringArray("ParameterValues", new String[] { "first" });
			mdu.commit();
		}
		// The task is started directly rather than by waiting for the schedule.
		new RoiCronTask(name, Stamper.class.getName()).runTask();
		assertEquals("first-done", sc.getMetaDbInstance().getParameterHash(key).get("LastRun"));
	}

	@Test
	void runsTheFactoryAsSystemUserAndNeverTwiceAtOnce() throws Exception {
		RoiTestServer.connect();
		String name = "RoiCronTaskTest" + System.nanoTime();
		started = new CountDownLatch(1);
		release = new CountDownLatch(1);
		RoiCronTask task = new RoiCronTask(name, Recorder.class.getName());
		// The run gets its own thread, so it can block inside Recorder while the test goes on.
		Thread first = new Thread(task::runTask);
		first.start();
		// started reaches zero only inside runCronJob, so from here on the first run is in
		// progress.
		assertTrue(started.await(30, TimeUnit.SECONDS));

		// the same entry again while it runs: skipped
		new RoiCronTask(name, Recorder.class.getName()).runTask();
		// The skipped run never reached Recorder, so the count is still 1.
		assertEquals(1, runs.get());

		release.countDown();
		first.join(30000);
		synchronized (RoiCronTask.runningJobs) {
			assertFalse(RoiCronTask.runningJobs.contains(name));
		}
		// User names are compared without regard to case.
		assertEquals(new RoiProperties().getRoiSystemUser().toLowerCase(), user.toLowerCase());

		// once finished it runs again
		started = new CountDownLatch(1);
		task.runTask();
		assertEquals(2, runs.get());
	}

	@Test
	void anEntryForMinuteMRunsInMinuteM() throws Exception {
		// At 10:59:30, adding a minute gives 11:00:30, so minute is 0 and the entry is "0 * * *
		// *".
		Calendar next = Calendar.getInstance();
		next.add(Calendar.MINUTE, 1);
		int minute = next.get(Calendar.MINUTE);
		CountDownLatch ran = new CountDownLatch(1);
		AtomicInteger ranIn = new AtomicInteger(-1);
		String name = "RoiCronTaskTest" + System.nanoTime();
		CrontabHandler.addCronTask(name, minute + " * * * *", new CronBaseTask() {
			public void runTask() {
				ranIn.set(Calendar.getInstance().get(Calendar.MINUTE));
				ran.countDown();
			}
		});
		try {
			// 130 seconds covers waiting up to a minute for the target minute plus the run itself.
			assertTrue(ran.await(130, TimeUnit.SECONDS));
			assertEquals(minute, ranIn.get());
		} finally {
			// The entry is removed even on failure, so it does not fire in later hours.
			CrontabHandler.removeCronTask(name);
		}
	}
}
