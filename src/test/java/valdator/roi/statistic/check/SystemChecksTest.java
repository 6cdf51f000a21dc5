package valdator.roi.statistic.check;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import valdator.commons.statistic.Statistic.PerformanceStatus;
import valdator.commons.statistic.SystemCheck;
import valdator.roi.RoiTestServer;
import valdator.roi.statistic.searchengine.IndexExportedCheck;
import valdator.roi.statistic.searchengine.IndexQueueCheck;
import valdator.roi.statistic.thread.ThreadPoolCheck;

// The health checks, run as the dashboard runs them, report the state of this server.
public class SystemChecksTest {

	@Test
	public void checksReportTheServerState() throws Exception {
		// This only makes sure the server is up. The checks run without a session.
		RoiTestServer.connect().disconnect();
		assertEquals(PerformanceStatus.OK, run(DBDriverCheck.getInstance()));
		assertEquals(PerformanceStatus.OK, run(DBSpaceCheck.getInstance()));
		assertEquals(PerformanceStatus.OK, run(FileSpaceCheck.getInstance()));
		assertEquals(PerformanceStatus.OK, run(IndexQueueCheck.getInstance()));
		// The memory status is not asserted, only that three detail rows are reported.
		run(MemoryCheck.getInstance());
		assertEquals(3, details(MemoryCheck.getInstance()).size());

		// The check named "core" watches the server's home directory, and that path appears in its
		// detail text.
		IOSizeCheck core = IOSizeCheck.getInstance("core", System.getProperty("jboss.home.dir"));
		run(core);
		assertEquals("Free disk space in " + System.getProperty("jboss.home.dir"), details(core).get(0).get("detail"));

		// the index is not exported to the file system
		assertEquals(PerformanceStatus.CRITICAL, run(IndexExportedCheck.getInstance()));
		// the host serves HTTP with Jetty: there is no Tomcat server.xml to read the thread pool from
		assertEquals(PerformanceStatus.CRITICAL, run(ThreadPoolCheck.getInstance()));
		assertTrue(((String) details(ThreadPoolCheck.getInstance()).get(0).get("detail")).startsWith("Unable to get default values"));
	}

	private static PerformanceStatus run(SystemCheck check) {
		// An empty argument map is passed, as the dashboard does.
		return check.runCheck(new HashMap<>());
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> details(SystemCheck check) {
		return (List<Map<String, Object>>) check.getPropertyMap(0, 0).get("details");
	}
}
