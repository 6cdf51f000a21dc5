/*
 * The test first checks that the MailCompressor worker and its configuration exist. With the
 * MailCompression module inactive, that configuration must be missing from the Configurations
 * group. It then parses a small EML into the root folder and waits until the content extractor is
 * done with the body part. Finally it compresses that part directly with EmlParser.compress and
 * reads it back. The queued helper counts the body's rows across three text-index queue tables
 * with a direct JDBC query.
 */
package valdator.roi.workers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

import valdator.commons.statistic.CoreStatistic;
import valdator.roi.RoiTestInstall;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.parser.mail.EmlParser;
import valdator.roi.statistic.workers.MailCompressorConfig;

// The mail compressor stays off without the (licensed) MailCompression module; its work step drops a stored mail part, which is parsed again when read.
public class MailCompressorTest {

	@Test
	public void compressorStopsAtModuleAndCompressesMailParts() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		assertNotNull(MailCompressorConfig.getInstance());
		assertNotNull(Workers.get("MailCompressor"));
		assertFalse(InstallUtil.isModuleActive("MailCompression"));
		assertFalse(CoreStatistic.getInstance().getGroup("Configurations").getChildren().contains(MailCompressorConfig.getInstance()));

		// The headers end in CRLF as mail format requires, and nanoTime in the Message-ID makes
		// each run's mail distinct.
		String eml = "From: a@example.org\r\nTo: b@example.org\r\nSubject: Compress\r\nMessage-ID: <compress." + System.nanoTime()
				+ "@example.org>\r\nMIME-Version: 1.0\r\nContent-Type: text/plain\r\n\r\nBody to compress\r\n";
		EmlParser parser = new EmlParser(sc);
		parser.setDestinationFolder(sc.getRootFolder());
		parser.setInputStream(new ByteArrayInputStream(eml.getBytes(StandardCharsets.UTF_8)));
		MailObjectClientBean mail = parser.doParse();
		parser.cleanUp();
		GlobalObjectClientBean body = mail.getMailBodies()[0];
		assertTrue(((FileObjectClientBean) body).getContentSize() > 0);
		waitForExtractor(sc, body.getId());

		EmlParser.compress(body);
		GlobalObjectClientBean stored = sc.getGlobalObjectById(body.getId());
		// Compression is recorded as one bit of the system flags, which is tested with a mask on
		// the freshly loaded object.
		assertTrue((stored.getSystemFlags() & GlobalObjectClientBean.SYSTEMFLAG_COMPRESSED) != 0);
		// reading a compressed part parses the mail again
		try (InputStream in = ((FileObjectClientBean) stored).getContentStream()) {
			// trim drops the CRLF that ends the body, leaving only the text.
			assertEquals("Body to compress", new String(in.readAllBytes(), StandardCharsets.UTF_8).trim());
		}
	}

	// the content extractor has made the body's text object and holds no more work for it: its read of a
	// compressed body would parse the mail again beside the test's own read
	private static void waitForExtractor(SessionController sc, long id) throws Exception {
		long until = System.currentTimeMillis() + 60000;
		// The loop stops once the body has document text and no queue row, or after 60 s; a
		// timeout raises no failure here, and the test goes on regardless.
		while (System.currentTimeMillis() < until && (sc.getGlobalObjectById(id).getDocumentText() == null || queued(id) > 0))
			Thread.sleep(500);
	}

	private static long queued(long id) throws Exception {
		try (Connection conn = new ConnectionUtils().getConnection();
				PreparedStatement ps = conn.prepareStatement("select (select count(*) from totextindex where ID = ?) + (select count(*) from totextindex1 where ID = ?)"
						+ " + (select count(*) from totextindex2 where ID = ?)")) {
			// The same id fills all three placeholders, one for each queue table, so the sum is 0
			// only when none of the tables holds the body.
			for (int i = 1; i <= 3; i++)
				ps.setLong(i, id);
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				return rs.getLong(1);
			}
		}
	}
}
