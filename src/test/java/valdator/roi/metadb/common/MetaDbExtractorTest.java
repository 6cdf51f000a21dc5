package valdator.roi.metadb.common;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import valdator.roi.RoiTestInstall;
import valdator.roi.ejb.common.RoiProperties;

// MetaDb export, the MetaDbExtractor CLI writing a MetaDb subtree as indented text.
public class MetaDbExtractorTest {

	@Test
	public void extractsSubtreeIntoFile(@TempDir File dir) throws Exception {
		// Only the side effects of connecting are needed; the session is closed at once.
		RoiTestInstall.connect().disconnect();
		RoiProperties rp = new RoiProperties();
		File out = new File(dir, "cronjob.txt");
		// Arguments in order: user, password, MetaDb path, output file.
		MetaDbExtractor.main(new String[] { rp.getRoiSystemUser(), rp.getRoiSystemPassword(), "MAIN_MODULE_MANAGEMENT/cronjob/control", out.getPath() });

		String text = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		// the parents as a header, then the subtree: bundles (B) and entries (E), one '|' per level
		assertTrue(text.startsWith("MAIN_MODULE_MANAGEMENT (B)\n|cronjob (B)\n--------------------\n||control (B)\n"), text);
		assertTrue(text.contains("\n|||ExpirationDate (B)\n"), text);
		assertTrue(text.contains("\n||||Class=valdator.roi.cron.ExpirationDateCronTaskFactory (E)\n"), text);
	}

	@Test
	public void printsSubtreeWithoutOutputFile() throws Exception {
		RoiTestInstall.connect().disconnect();
		RoiProperties rp = new RoiProperties();
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush and UTF-8, so everything printed is in the buffer and decodes the same.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			// Without the fourth argument the subtree goes to standard output.
			MetaDbExtractor.main(new String[] { rp.getRoiSystemUser(), rp.getRoiSystemPassword(), "MAIN_MODULE_MANAGEMENT/cronjob/control" });
		} finally {
			// Restored in finally so later tests print to the real stream even if main throws.
			System.setOut(stdout);
		}
		String text = new String(printed.toByteArray(), StandardCharsets.UTF_8);
		assertTrue(text.contains("\n||||Class=valdator.roi.cron.ExpirationDateCronTaskFactory (E)\n"), text);
	}
}
