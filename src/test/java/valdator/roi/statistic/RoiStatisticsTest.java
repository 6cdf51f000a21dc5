/*
 * Checks the statistics that the server start registers. It ticks each core measurement once, then
 * reads the dashboard and process list maps. It also runs the private settings backup and compares
 * the stored copy with the settings file. The second test plants a stored entry for a new node and
 * checks that log actions set on that node before a sync are not overwritten.
 */
package valdator.roi.statistic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.jupiter.api.Test;

import valdator.commons.statistic.CoreStatistic;
import valdator.commons.statistic.RootStatistic;
import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.SystemStatistic;
import valdator.commons.statistic.measurement.Measurement;
import valdator.commons.statistic.settings.VersionInfo;
import valdator.commons.string.SerializableMap;
import valdator.roi.RoiTestServer;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.common.SessionController;

// The monitoring dashboard (statistics and measurements registered at server start) and the hourly settings backup.
public class RoiStatisticsTest {

	@Test
	public void dashboardShowsMeasurementsAndSettingsAreBackedUp() throws Exception {
		SessionController sc = RoiTestServer.connect();
		try {
			// the server start registered the sub statistics and the core measurements
			List<String> subs = new ArrayList<>();
			// Collects the child names of the "Sub Statistics" group so the expected names can be
			// checked together.
			for (Statistic s : CoreStatistic.getInstance().getGroup("Sub Statistics").getChildren())
				subs.add(s.getName());
			assertTrue(subs.containsAll(List.of("Session Control", "Content Hash", "Database", "Download Quota", "mail service")), subs.toString());
			// One tick per core measurement makes values exist before the dashboard map is read.
			for (Measurement m : CoreStatistic.getInstance().getMeasurements())
				m.onTick(CoreStatistic.getInstance());
			Map<String, Object> dashboard = DashboardStatistic.getInstance().getPropertyMap(0, 1);
			assertNotNull(dashboard.get("serverStatus"));
			assertTrue(((List<?>) dashboard.get("measurements")).size() >= 1, "the pinned server up time");
			Map<String, Object> processes = ValdatorProcessList.getInstance().getPropertyMap(0, 0);
			assertTrue(processes.get("threadGroups") instanceof List);

			// the hourly timer's backup of the settings file into /valdator/roi/statistic
			File settings = new File(VersionInfo.SETTINGS_FILE_PATH);
			// If no settings file exists yet, the private syncSettings is invoked through
			// reflection to write one.
			if (!settings.exists()) {
				Method sync = RootStatistic.class.getDeclaredMethod("syncSettings");
				sync.setAccessible(true);
				sync.invoke(null);
			}
			String content = new String(Files.readAllBytes(settings.toPath()), StandardCharsets.UTF_8);
			// The versioninfo section supplies timeCreated, which names the backup file.
			Map<?, ?> versionInfo = (Map<?, ?>) new ObjectMapper().readValue(content, Map.class).get("versioninfo");
			// Runs the private backup directly instead of waiting for the hourly timer.
			Method backup = RoiStatistics.class.getDeclaredMethod("backupStatisticSettings");
			backup.setAccessible(true);
			backup.invoke(null);
			// The backup is stored as /valdator/roi/statistic/<timeCreated>-settings.json.
			FileObjectClientBean file = (FileObjectClientBean) sc.findGlobalObjectByPathOrId("/valdator/roi/statistic/" + versionInfo.get("timeCreated") + "-settings.json");
			assertNotNull(file);
			Map<?, ?> backedUp = new ObjectMapper().readValue(file.getContentStream(), Map.class);
			// The backup's versioninfo must equal that of the settings file read just before.
			assertEquals(versionInfo, backedUp.get("versioninfo"));
			assertTrue(backedUp.containsKey("Core"));
		} finally {
			sc.disconnect();
		}
	}

	// Log actions set on a node before its stored settings are applied stay.
	@Test
	@SuppressWarnings("unchecked")
	public void logActionsSetBeforeTheStoredSettingsAreAppliedStay() throws Exception {
		RoiTestServer.connect();
		String name = "LogActions" + System.nanoTime();
		// the settings file of an earlier run holds the node, without log actions
		Method stored = RootStatistic.class.getDeclaredMethod("getStoredSettings", String.class);
		stored.setAccessible(true);
		stored.invoke(null, name);
		Field settings = RootStatistic.class.getDeclaredField("storedSettings");
		settings.setAccessible(true);
		((Map<String, Object>) settings.get(null)).put(name, Map.of("logLevel", "INFO", "logActions", List.of()));
		Statistic node = new SystemStatistic(name, null) {
			public String getDescription() {
				return name;
			}

			public String getShortDescription() {
				return name;
			}
		};
		try {
			// One DISMISS action is set on the node before the sync.
			SerializableMap actions = new SerializableMap();
			actions.put("logLevel", "INFO");
			actions.put("logActions", List.of(Map.of("pattern", "disk full", "action", "DISMISS")));
			node.deserializeSettings(actions);
			// After syncSettings has run, the action set on the node is still there and was not
			// replaced by the stored empty list.
			Method sync = RootStatistic.class.getDeclaredMethod("syncSettings");
			sync.setAccessible(true);
			sync.invoke(null);
			assertEquals(1, ((List<?>) node.serializeSettings().get("logActions")).size());
		} finally {
			node.removeFromParent();
		}
	}
}
