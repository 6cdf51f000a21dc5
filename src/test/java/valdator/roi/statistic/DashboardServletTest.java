/*
 * Drives the /dashboard endpoint over HTTP on the port named in the WebService resource bundle,
 * with Basic authentication. Form-encoded bodies are sent and the JSON answers are parsed with
 * Jackson. The tests cover the node tree, checks and their forms, the log ZIP download, the 403
 * for a guest, action prompts and logs, JS action save and delete, and node settings that are
 * applied and written to the settings file and read again.
 */
package valdator.roi.statistic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.jupiter.api.Test;

import valdator.commons.cron.Trace;
import valdator.commons.logging.LogEntry;
import valdator.commons.statistic.RootStatistic;
import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.SystemStatistic;
import valdator.commons.statistic.settings.VersionInfo;
import valdator.roi.RoiTestInstall;
import valdator.roi.metadb.common.MetaDbAccessor;
import valdator.roi.statistic.action.JavaScriptAction;
import valdator.roi.statistic.certificate.CertificateUploadAction;

// The administrators' dashboard over HTTP, as curl uses it.
public class DashboardServletTest {

	private static HttpURLConnection call(String user, String body) throws Exception {
		return call(user, body, null);
	}

	/**
	 * The connection is only prepared here. The request goes out when the caller writes a body or
	 * reads the answer, and a given body makes HttpURLConnection send a POST.
	 */
	private static HttpURLConnection call(String user, String body, String query) throws Exception {
		ResourceBundle ws = ResourceBundle.getBundle("valdator.roi.interfaces.webservices.client.utils.settings.WebService");
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + ws.getString("valdator.ngfs.interfaces.webservice.Port") + "/dashboard"
				+ (query == null ? "" : "?" + query)).openConnection();
		// The user string already holds "name:password". It is UTF-8 encoded and then Base64
		// encoded for the header.
		c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(user.getBytes(StandardCharsets.UTF_8)));
		if (body != null) {
			c.setDoOutput(true);
			try (OutputStream os = c.getOutputStream()) {
				os.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		return c;
	}

	@Test
	public void administratorsSeeTheTreeRunChecksAndDownload() throws Exception {
		RoiTestInstall.connect().disconnect();
		host.Server.start(true);
		// A request without a body returns the tree. It is written back to a string so the keys
		// can be found at any depth.
		Map<?, ?> tree = new ObjectMapper().readValue(call("roi:roi", null).getInputStream(), Map.class);
		String text = new ObjectMapper().writeValueAsString(tree);
		assertTrue(text.contains("\"threadGroups\""), "the process list");
		assertTrue(text.contains("\"qualifyingName\":\"Core/Sub Statistics/Database\""));

		// Node names hold spaces and slashes, so they are URL-encoded before going into the body.
		Map<?, ?> check = new ObjectMapper().readValue(call("roi:roi", "node=" + URLEncoder.encode("Search Engine/Checks/Index queue info", "UTF-8")).getInputStream(), Map.class);
		assertTrue(check.get("performanceStatus") != null);
		assertFalse(((List<?>) check.get("details")).isEmpty());

		HttpURLConnection zip = call("roi:roi", "node=" + URLEncoder.encode("Core/Actions/Log download", "UTF-8") + "&button=downloadButton");
		// A ZIP file starts with the bytes "PK". ISO-8859-1 maps each of the two bytes to exactly
		// one character.
		assertEquals("PK", new String(zip.getInputStream().readNBytes(2), StandardCharsets.ISO_8859_1));

		// The guest credentials are refused with 403.
		assertEquals(403, call("guest:welcome", null).getResponseCode());

		// a check that takes input shows its form
		Map<?, ?> auth = new ObjectMapper().readValue(call("roi:roi", null, "node=" + URLEncoder.encode("Core/Checks/Authentication", "UTF-8")).getInputStream(), Map.class);
		assertTrue(new ObjectMapper().writeValueAsString(auth.get("form")).contains("\"name\":\"Username\""));

		// a failed upload answers without the message of an earlier success
		CertificateUploadAction.getInstance().setPromptAfterAction("Certificates successfully imported.");
		// An empty password and alias make the import fail. The success prompt planted on the
		// singleton just before must not show up in this answer.
		Map<?, ?> upload = new ObjectMapper().readValue(call("roi:roi", "node=" + URLEncoder.encode("Core/Actions/Import certificates", "UTF-8") + "&button=upload&password=&alias=").getInputStream(), Map.class);
		assertNull(upload.get("promptAfterAction"));
		assertTrue(upload.get("log").toString().contains("Unable to import certificate"));

		// a tick-box left unticked is false: the licensed form asks for the licence
		Map<?, ?> config = new ObjectMapper().readValue(call("roi:roi", "node=" + URLEncoder.encode("Search Engine/Configurations/Content extraction", "UTF-8")
				+ "&button=save&concurrencyStandard=1&concurrencyFast=1").getInputStream(), Map.class);
		assertEquals("You have to accept the license terms before changing this configuration.", config.get("promptAfterAction"));
	}

	// The admin JS console through the dashboard: a saved JS action answers with its node; deleted, it answers with the creating node and leaves no bundle
	@Test
	public void aDeletedJsActionLeavesNoBundle() throws Exception {
		RoiTestInstall.connect().disconnect();
		host.Server.start(true);
		String name = "jsactiondel" + System.nanoTime();
		// Saving with js=1 creates a node under Core/Actions named after the action, and the
		// answer names it.
		Map<?, ?> saved = new ObjectMapper().readValue(call("roi:roi", "node=" + URLEncoder.encode("Core/Actions/JS action", "UTF-8") + "&button=save&name=" + name + "&js=1").getInputStream(), Map.class);
		assertEquals("Core/Actions/" + name, saved.get("qualifyingName"));
		Map<?, ?> deleted = new ObjectMapper().readValue(call("roi:roi", "node=" + URLEncoder.encode("Core/Actions/" + name, "UTF-8") + "&button=delete").getInputStream(), Map.class);
		assertEquals("Core/Actions/JS action", deleted.get("qualifyingName"));
		// After deletion, no MetaDB bundle remains under the action's key.
		assertFalse(new MetaDbAccessor("DashboardServletTest").bundleExists(JavaScriptAction.METADB_BASE_KEY + "/" + name));
	}

	/**
	 * A bare SystemStatistic with no parent whose both descriptions are its name. The tests use it
	 * as a node they control.
	 */
	private static Statistic node(String name) {
		return new SystemStatistic(name, null) {
			public String getDescription() {
				return name;
			}

			public String getShortDescription() {
				return name;
			}
		};
	}

	// A node's log level and log actions, and the process list's thread tracing, set and stored
	@Test
	public void settingsAreSetOnTheNodeAndStored() throws Exception {
		RoiTestInstall.connect().disconnect();
		host.Server.start(true);
		String name = "DashboardSettings" + System.nanoTime();
		Statistic node = node(name);
		try {
			// The node name is made of letters and digits only, so it goes into the body
			// unencoded.
			String settings = "{\"logLevel\":\"WARNING\",\"logActions\":[{\"pattern\":\"disk\",\"action\":\"CREATE_COUNTER\"}]}";
			assertEquals(200, call("roi:roi", "node=" + name + "&settings=" + URLEncoder.encode(settings, "UTF-8")).getResponseCode());
			// The message "disk full" matches the pattern "disk". The CREATE_COUNTER action
			// therefore adds the measurement named "Log action: disk".
			node.info("disk full");
			assertEquals(LogEntry.Severity.WARNING, node.getLogLevel());
			assertEquals("Log action: disk", node.getMeasurements().get(0).getName());
			// The settings file is keyed by node name.
			Map<?, ?> stored = (Map<?, ?>) new ObjectMapper().readValue(new File(VersionInfo.SETTINGS_FILE_PATH), Map.class).get(name);
			assertEquals("WARNING", stored.get("logLevel"));
			assertEquals(1, ((List<?>) stored.get("logActions")).size());

			// after the settings file was read again (as at a start), a new node of that name holds them from its first line
			node.removeFromParent();
			// Clearing the static cache through reflection makes the next node read the settings
			// file again, as at a start.
			Field storedSettings = RootStatistic.class.getDeclaredField("storedSettings");
			storedSettings.setAccessible(true);
			storedSettings.set(null, null);
			node = node(name);
			node.info("disk first");
			// The stored WARNING level keeps this info line out of the log. The stored log action
			// still fires and creates the counter.
			assertTrue(((List<?>) node.getPropertyMap(0, 0).get("log")).isEmpty());
			assertEquals("Log action: disk", node.getMeasurements().get(0).getName());

			// Switches thread tracing on through the process list node.
			call("roi:roi", "node=" + URLEncoder.encode("Dashboard/valdator Processes", "UTF-8") + "&settings=" + URLEncoder.encode("{\"threadTraceEnabled\":true}", "UTF-8")).getResponseCode();
			assertTrue(Trace.isEnabled());
		} finally {
			// Switches tracing off and removes the node, so the static state does not carry over
			// to other tests.
			call("roi:roi", "node=" + URLEncoder.encode("Dashboard/valdator Processes", "UTF-8") + "&settings=" + URLEncoder.encode("{\"threadTraceEnabled\":false}", "UTF-8")).getResponseCode();
			node.removeFromParent();
		}
	}
}
