/*
 * Tests run a CSV import whose header row names SourcePath and ValdatorTargetPath, with one data
 * row mapping a temporary disk folder to a fresh repository path. Results are checked by reading
 * file contents back by path. Each test calls importFiles twice on the same importer, so the
 * second run shows how the repository is reconciled with the changed disk: a file removed on disk
 * is deleted, while a folder replaced by a file of the same name keeps its contents.
 */
package valdator.roi.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import valdator.roi.RoiTestServer;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.common.SessionController;

// CSV-driven import of disk folders into repository folders, kept in step on a second run.
public class CSVFileImporterTest {

	@Test
	public void importsAndSynchronisesFolders(@TempDir File dir) throws Exception {
		SessionController sc = RoiTestServer.connect();
		// The nanoTime suffix gives each run its own target folder, so leftovers from earlier runs
		// cannot collide.
		String target = "/CSVFileImporterTest" + System.nanoTime();
		new File(dir, "sub").mkdirs();
		File a = new File(dir, "a.txt");
		Files.write(a.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "sub/b.txt").toPath(), "world".getBytes(StandardCharsets.UTF_8));
		byte[] csv = ("SourcePath;ValdatorTargetPath\n" + dir.getPath() + ";" + target + "\n").getBytes(StandardCharsets.UTF_8);

		CSVFileImporter importer = new CSVFileImporter();
		// The CSV bytes are kept, and each run wraps them in a new stream because a stream is used
		// up after it is read once.
		importer.importFiles(sc, new ByteArrayInputStream(csv), ";");
		assertEquals("world", ((FileObjectClientBean) sc.findGlobalObjectByPath(target + "/sub/b.txt")).getContentString());
		assertEquals("hello", ((FileObjectClientBean) sc.findGlobalObjectByPath(target + "/a.txt")).getContentString());

		// a file gone from the disk is deleted in the repository on the next run
		a.delete();
		importer.importFiles(sc, new ByteArrayInputStream(csv), ";");
		// Only a.txt is gone from the disk, so exactly one deletion is expected.
		assertEquals(1, importer.amountDeleted);
		assertNull(sc.findGlobalObjectByPath(target + "/a.txt"));
		sc.disconnect();
	}

	@Test
	public void keepsTargetFolderWhenSourceIsFileOfSameName(@TempDir File dir) throws Exception {
		SessionController sc = RoiTestServer.connect();
		String target = "/CSVFileImporterTest" + System.nanoTime();
		File sub = new File(dir, "sub");
		sub.mkdirs();
		File b = new File(sub, "b.txt");
		Files.write(b.toPath(), "world".getBytes(StandardCharsets.UTF_8));
		byte[] csv = ("SourcePath;ValdatorTargetPath\n" + dir.getPath() + ";" + target + "\n").getBytes(StandardCharsets.UTF_8);
		CSVFileImporter importer = new CSVFileImporter();
		importer.importFiles(sc, new ByteArrayInputStream(csv), ";");

		// on the disk the folder "sub" becomes a plain file "sub": the repository folder keeps its contents
		b.delete();
		// File.delete removes only an empty directory, which is why b.txt is deleted first.
		sub.delete();
		Files.write(sub.toPath(), "plain".getBytes(StandardCharsets.UTF_8));
		importer.importFiles(sc, new ByteArrayInputStream(csv), ";");
		// b.txt no longer exists on disk either, yet nothing is deleted because the folder "sub"
		// is kept as it is.
		assertEquals(0, importer.amountDeleted);
		assertEquals("world", ((FileObjectClientBean) sc.findGlobalObjectByPath(target + "/sub/b.txt")).getContentString());
		sc.disconnect();
	}
}
