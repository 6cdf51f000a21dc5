/*
 * Builds a one-entry ZIP in memory and passes it as the "zipFile" attachment of an "upload" button
 * run of PackageInstallAction. It then polls the repository until the packed file appears and
 * checks its content. A second part passes plain text to Packager.unpack and expects a "no package
 * entries" error.
 */
package valdator.roi.statistic.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

import valdator.commons.statistic.Statistic;
import valdator.roi.RoiTestServer;
import valdator.roi.common.utils.Packager;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;

// An uploaded configuration ZIP package is installed into the repository; a file that is no ZIP is refused.
public class PackageInstallActionTest {

	@Test
	public void packageFilesAreCreatedInTheRepository() throws Exception {
		SessionController sc = RoiTestServer.connect();
		try {
			String folder = "package-" + System.nanoTime();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Closing the ZipOutputStream writes the ZIP's central directory, so the bytes are
			// complete before toByteArray is read.
			try (ZipOutputStream zos = new ZipOutputStream(bos)) {
				zos.putNextEntry(new ZipEntry(folder + "/conf/settings.txt"));
				zos.write("installed".getBytes(StandardCharsets.UTF_8));
				zos.closeEntry();
			}
			// The attachment key and button id match what the action reads from a dashboard
			// upload.
			Map<String, Statistic.Attachment> attachments = new HashMap<>();
			attachments.put("zipFile", new Statistic.Attachment("package.zip", "application/zip", new ByteArrayInputStream(bos.toByteArray())));
			Map<String, Object> args = new HashMap<>();
			args.put("buttonId", "upload");
			args.put("attachments", attachments);
			PackageInstallAction.getInstance().runAction(args);

			GlobalObjectClientBean file = null;
			// Polls up to 600 times at 100 ms, so for at most 60 s. Lookup errors while the file
			// does not exist yet are ignored.
			for (int i = 0; i < 600 && file == null; i++) {
				Thread.sleep(100);
				try {
					file = sc.findGlobalObjectByPathOrId("/" + folder + "/conf/settings.txt");
				} catch (Exception e) {
				}
			}
			assertNotNull(file);
			assertEquals("installed", new String(((FileObjectClientBean) file).getContentStream().readAllBytes(), StandardCharsets.UTF_8));

			// a file that is no ZIP holds no package entries and is refused
			Exception e = assertThrows(Exception.class, () -> Packager.unpack(text -> {}, sc, new ByteArrayInputStream("no zip".getBytes(StandardCharsets.UTF_8)), null));
			assertTrue(e.getMessage().contains("no package entries"));
		} finally {
			sc.disconnect();
		}
	}
}
