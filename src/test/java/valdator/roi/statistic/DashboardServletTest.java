package valdator.roi.statistic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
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

import valdator.roi.RoiTestInstall;

// Jobs 48-53: the administrators' dashboard over HTTP, as curl uses it.
public class DashboardServletTest {

	private static HttpURLConnection call(String user, String body) throws Exception {
		ResourceBundle ws = ResourceBundle.getBundle("valdator.roi.interfaces.webservices.client.utils.settings.WebService");
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + ws.getString("valdator.ngfs.interfaces.webservice.Port") + "/dashboard").openConnection();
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
		Map<?, ?> tree = new ObjectMapper().readValue(call("roi:roi", null).getInputStream(), Map.class);
		String text = new ObjectMapper().writeValueAsString(tree);
		assertTrue(text.contains("\"threadGroups\""), "the process list");
		assertTrue(text.contains("\"qualifyingName\":\"Core/Sub Statistics/Database\""));

		Map<?, ?> check = new ObjectMapper().readValue(call("roi:roi", "node=" + URLEncoder.encode("Search Engine/Checks/Index queue info", "UTF-8")).getInputStream(), Map.class);
		assertTrue(check.get("performanceStatus") != null);
		assertFalse(((List<?>) check.get("details")).isEmpty());

		HttpURLConnection zip = call("roi:roi", "node=" + URLEncoder.encode("Core/Actions/Log download", "UTF-8") + "&button=downloadButton");
		assertEquals("PK", new String(zip.getInputStream().readNBytes(2), StandardCharsets.ISO_8859_1));

		assertEquals(403, call("guest:welcome", null).getResponseCode());
	}
}
