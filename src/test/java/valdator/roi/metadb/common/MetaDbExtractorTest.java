/*
 * Checks MetaDbExtractor.main, which takes a user, a password, a MetaDb path and an optional
 * output file, and writes the subtree under that path as text. It also checks one MetaDbUtils
 * lookup of an entry whose string value holds a prop reference to another entry. The extractor
 * tests log in with the system user and password from RoiProperties.
 */
package valdator.roi.metadb.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import valdator.roi.RoiTestInstall;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyBundleObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyEntryObjectClientBean;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.metadb.beans.MetaDbPropertyEntryBean;

// MetaDb export, the MetaDbExtractor CLI writing a MetaDb subtree as indented text.
public class MetaDbExtractorTest {

	@Test
	public void extractsSubtreeIntoFile(@TempDir File dir) throws Exception {
		// The session is opened and closed at once; the extractor logs in itself with the
		// credentials passed below.
		RoiTestInstall.connect().disconnect();
		RoiProperties rp = new RoiProperties();
		File out = new File(dir, "cronjob.txt");
		// The fourth argument sends the output to a file in the temporary directory.
		MetaDbExtractor.main(new String[] { rp.getRoiSystemUser(), rp.getRoiSystemPassword(), "MAIN_MODULE_MANAGEMENT/cronjob/control", out.getPath() });

		String text = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		// the parents as a header, then the subtree: bundles (B) and entries (E), one '|' per level
		assertTrue(text.startsWith("MAIN_MODULE_MANAGEMENT (B)\n|cronjob (B)\n--------------------\n||control (B)\n"), text);
		// control's child bundle gets three bars.
		assertTrue(text.contains("\n|||ExpirationDate (B)\n"), text);
		// An entry in that bundle gets four bars and is written as key=value followed by (E).
		assertTrue(text.contains("\n||||Class=valdator.roi.cron.ExpirationDateCronTaskFactory (E)\n"), text);
	}

	@Test
	public void printsSubtreeWithoutOutputFile() throws Exception {
		RoiTestInstall.connect().disconnect();
		RoiProperties rp = new RoiProperties();
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Standard output is swapped for a UTF-8 buffer because main is called without an output
		// file.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			MetaDbExtractor.main(new String[] { rp.getRoiSystemUser(), rp.getRoiSystemPassword(), "MAIN_MODULE_MANAGEMENT/cronjob/control" });
		} finally {
			// Restoring in finally brings the console back even when main throws, so later tests
			// still print normally.
			System.setOut(stdout);
		}
		String text = new String(printed.toByteArray(), StandardCharsets.UTF_8);
		assertTrue(text.contains("\n||||Class=valdator.roi.cron.ExpirationDateCronTaskFactory (E)\n"), text);
	}

	// MetaDb reading through MetaDbUtils: a prop keyword naming an entry without string values stays as it is.
	@Test
	public void readsEntryWhoseKeywordNamesEntryWithoutValues() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		MetaDbUtils mdbu = new MetaDbUtils(sc);
		String name = "MetaDbExtractorTest" + System.nanoTime();
		RoiTransactionHandler rth = new RoiTransactionHandler();
		rth.begin();
		// A one-element path creates a single bundle named by the unique name.
		FolderObjectClientBean bundle = (FolderObjectClientBean) mdbu.createMetaDbPath(new String[] { name },
				new String[] { MetaDbPropertyBundleObjectClientBean.CLASS_NAME });
		mdbu.createMetaDbPropertyEntryObjectClientBean(bundle, "Flag", MetaDbPropertyEntryObjectClientBean.ENTRYDATATYPE_BOOLEAN, Boolean.TRUE);
		// Ref's string value points at Flag, a boolean entry, through ${prop:name/Flag}.
		mdbu.createMetaDbPropertyEntryObjectClientBean(bundle, "Ref", MetaDbPropertyEntryObjectClientBean.ENTRYDATATYPE_STRING, "x ${prop:" + name + "/Flag}");
		rth.end();

		// The preemptive 30 second limit fails the test instead of letting a lookup that never
		// returns block the run.
		MetaDbPropertyEntryBean ref = assertTimeoutPreemptively(Duration.ofSeconds(30),
				() -> (MetaDbPropertyEntryBean) mdbu.findByPath(name + "/Ref"));
		// The first value keeps the reference text unchanged, with "x " in front.
		assertEquals("x ${prop:" + name + "/Flag}", ref.getValue()[0]);
		sc.disconnect();
	}
}
