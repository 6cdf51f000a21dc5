/*
 * The test imports a two-line, semicolon-separated CSV through CSVUserImporter with "csv" as the
 * last argument. Only the line that has a mail address becomes a user. That user can then log in
 * with the password given in the file and sits under the user folder ending in csv.
 */
package valdator.roi.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

import valdator.roi.RoiTestInstall;
import valdator.roi.RoiTestServer;
import valdator.roi.ejb.common.SessionController;

// Bulk user import from a CSV file (CSVUserImporter); a line without a mail address is skipped.
public class CSVUserImporterTest {

	@Test
	public void csvLinesBecomeUsers() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		// The timestamp in the last name keeps the login names unique from run to run, so an
		// earlier run's users cannot clash.
		String last = "Csv" + System.currentTimeMillis();
		String csv = "FirstName;LastName;MailAddress;Password\n"
				+ "Anna;" + last + ";anna." + last + "@example.org;pw1\n"
				+ "Bert;" + last + ";;pw2\n";
		List<Object> users = new CSVUserImporter().importUsersFromCsvFile(sc,
				new ByteArrayInputStream(csv.getBytes(StandardCharsets.UTF_8)), null, ";", "csv");
		assertEquals(1, users.size());
		SessionController anna = RoiTestServer.connect("Anna." + last, "pw1");
		assertEquals("/valdator/roi/Administration/User/csv", sc.getUserByName("Anna." + last).getFirstParent().getAnyFolderPath());
		anna.disconnect();
	}
}
