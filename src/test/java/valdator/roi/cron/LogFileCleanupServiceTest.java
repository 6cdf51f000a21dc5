/*
 * The first test saves the cleaner configuration through its form calls with archiving after 7
 * days and deletion after 14. It writes two logs dated 10 and 20 days back into the server log
 * folder and runs the service as the cron does. Both files must then be gone from the folder, and
 * the 10-day log must be inside some ZIP there. The second test zips a fresh log through
 * LogDownloadAction. The third test gives an anonymous SystemStatistic two log actions and checks
 * that one message is dropped while the other is logged and pinned as a sticky entry.
 */
package valdator.roi.cron;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;

import valdator.commons.statistic.SystemStatistic;
import valdator.commons.string.SerializableMap;
import valdator.roi.RoiTestServer;
import valdator.roi.statistic.action.LogDownloadAction;
import valdator.roi.statistic.config.LogFileCleanerConfig;

// Log cleanup, set up in its configuration form and run as the cron runs it, archives old logs and deletes older ones.
public class LogFileCleanupServiceTest {

	@Test
	public void oldLogsAreArchivedAndOlderOnesDeleted() throws Exception {
		// The session is closed at once and nothing below uses it.
		RoiTestServer.connect().disconnect();
		LogFileCleanerConfig config = LogFileCleanerConfig.getInstance();
		// formCreate runs before formButton, whose "save" button id stores the values in the map.
		config.formCreate(new HashMap<>());
		Map<String, Object> args = new HashMap<>();
		args.put("buttonId", "save");
		args.put("enabled", Boolean.TRUE);
		args.put("daysBeforeArchive", 7);
		args.put("daysBeforeDelete", 14);
		args.put("cronTime", "#0 3 * * *");
		config.formButton(args);

		File logDir = new File(System.getProperty("jboss.server.home.dir"), "log");
		logDir.mkdirs();
		String unique = "logclean-" + System.nanoTime();
		File old = new File(logDir, unique + "-old.log");
		File older = new File(logDir, unique + "-older.log");
		Files.write(old.toPath(), "ten days old".getBytes());
		Files.write(older.toPath(), "twenty days old".getBytes());
		// The L on the last factor makes the product a long; 10 days is 864000000 ms, which lies
		// between the 7-day archive age and the 14-day delete age.
		old.setLastModified(System.currentTimeMillis() - 10 * 24 * 3600 * 1000L);
		// 20 days is past the 14-day delete age, so this file is expected to be removed outright
		// rather than archived.
		older.setLastModified(System.currentTimeMillis() - 20 * 24 * 3600 * 1000L);

		new RoiCronTask("LogFileCleanupService", LogFileCleanupService.class.getName()).runTask();

		assertFalse(older.exists());
		// The 10-day log is expected to be gone too, because archiving takes it out of the folder.
		assertFalse(old.exists());
		File archive = null;
		// Every ZIP in the folder is opened and checked for an entry with the old log's name, so
		// the archive is found wherever it was written.
		for (File f : logDir.listFiles()) {
			if (f.getName().endsWith(".zip")) {
				try (ZipFile zip = new ZipFile(f)) {
					if (zip.getEntry(old.getName()) != null) archive = f;
				}
			}
		}
		assertNotNull(archive, "an archive holds the ten days old log");
		// The archive is removed so that runs do not pile them up, and a failed delete fails the
		// test.
		assertTrue(archive.delete());
	}

	@Test
	public void recentLogsAreZippedForDownload() throws Exception {
		RoiTestServer.connect().disconnect();
		File logDir = new File(System.getProperty("jboss.server.home.dir"), "log");
		logDir.mkdirs();
		File log = new File(logDir, "logclean-" + System.nanoTime() + ".log");
		Files.write(log.toPath(), "recent".getBytes());
		try {
			Map<String, Object> args = new HashMap<>();
			args.put("buttonId", "downloadButton");
			// A from-date one day back covers the log just written; toDate stays null.
			args.put("fromDate", new Date(System.currentTimeMillis() - 24 * 3600 * 1000L));
			args.put("toDate", null);
			LogDownloadAction.getInstance().runActionSync(args);
			try (ZipFile zip = new ZipFile(LogDownloadAction.getInstance().getDownloadFile())) {
				assertNotNull(zip.getEntry(log.getName()));
			}
		} finally {
			// The log is deleted even when an assertion fails.
			log.delete();
		}
	}

	@Test
	public void logActionsSilenceAndPinMatchingEntries() throws Exception {
		RoiTestServer.connect().disconnect();
		SystemStatistic node = new SystemStatistic() {
			public String getDescription() {
				return "test log actions";
			}

			public String getShortDescription() {
				// identityHashCode gives each instance its own short description.
				return "logclean-" + System.identityHashCode(this);
			}
		};
		try {
			SerializableMap settings = new SerializableMap();
			settings.put("logLevel", "INFO");
			// "noise from the test" matches ^noise, so its level becomes DISABLED and stopOnMatch
			// ends the rule check; "disk almost full" misses that rule, matches "disk" and becomes
			// the one sticky entry.
			settings.put("logActions", List.of(Map.of("action", "CHANGE_LOG_LEVEL", "pattern", "^noise", "param1", "DISABLED", "stopOnMatch", "true"),
					Map.of("action", "CREATE_STICKY", "pattern", "disk")));
			node.deserializeSettings(settings);
			node.warning("noise from the test");
			node.warning("disk almost full");
			List<?> log = (List<?>) node.getPropertyMap(0, 0).get("log");
			assertFalse(log.toString().contains("noise"), log.toString());
			assertTrue(log.toString().contains("disk almost full"), log.toString());
			List<Object> stickies = node.stickyLogToPropertyMap();
			assertEquals(1, stickies.size());
			assertEquals("disk almost full", ((Map<?, ?>) stickies.get(0)).get("message"));
		} finally {
			// Runs in every case, so the test node does not stay attached to its parent.
			node.removeFromParent();
		}
	}
}
