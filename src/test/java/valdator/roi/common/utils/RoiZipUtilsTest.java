/*
 * Builds a small disk tree holding a.txt and sub/b.txt, imports it into the repository under a
 * unique base path, packs that folder into tree.zip with RoiZipUtils.compressFiles and unpacks the
 * result into another folder with uncompressFiles. Both file contents are then read back from the
 * unpacked paths. A second ZIP, written with java.util.zip, holds a directory entry and a file
 * entry with an extra field; it is imported and unpacked, and the folder d must end up with a
 * single item whose FLAG_SYSTEM bit is clear.
 */
package valdator.roi.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import valdator.roi.RoiTestServer;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.SessionController;

// A folder tree packed into a ZIP file in the repository and unpacked into another folder.
public class RoiZipUtilsTest {

	@Test
	public void folderTreeThroughZip(@TempDir File dir) throws Exception {
		SessionController sc = RoiTestServer.connect();
		// The nanoTime suffix gives each run its own base path, so objects left in the repository
		// by earlier runs do not collide with this one.
		String base = "/RoiZipUtilsTest" + System.nanoTime();
		File source = new File(dir, "source");
		// Creating sub also creates source, so the two writes below have their parent folders.
		new File(source, "sub").mkdirs();
		Files.write(new File(source, "sub/b.txt").toPath(), "world".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(source, "a.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
		// The compress step reads from the repository rather than the disk, so the tree must be
		// imported first.
		new ImportFileStructure(sc).importFileStructure(source.getPath(), base + "/tree");

		RoiFileSystem fs = new RoiFileSystem(sc);
		FolderObjectClientBean tree = (FolderObjectClientBean) sc.findGlobalObjectByPath(base + "/tree");
		// createFullpath returns the zips folder as the target, and the returned zip file object
		// is what the next line unpacks.
		FileObjectClientBean zip = new RoiZipUtils().compressFiles(sc, tree, fs.createFullpath(base + "/zips"), "tree.zip");
		new RoiZipUtils().uncompressFiles(sc, zip, fs.createFullpath(base + "/unpacked"));

		assertEquals("world", ((FileObjectClientBean) sc.findGlobalObjectByPath(base + "/unpacked/sub/b.txt")).getContentString());
		assertEquals("hello", ((FileObjectClientBean) sc.findGlobalObjectByPath(base + "/unpacked/a.txt")).getContentString());

		// another tool's zip: a directory entry, and an extra field that is no flag byte
		File other = new File(dir, "other");
		other.mkdirs();
		// Closing the stream at the end of the try writes the ZIP's central directory, so the file
		// is complete before it is imported.
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(new File(other, "other.zip")))) {
			// The trailing slash makes this a directory entry rather than a file.
			zos.putNextEntry(new ZipEntry("d/"));
			ZipEntry entry = new ZipEntry("d/c.txt");
			entry.setExtra(new byte[] { 0x55, 0x54, 1, 0, 0 });
			zos.putNextEntry(entry);
			zos.write("other".getBytes(StandardCharsets.UTF_8));
		}
		new ImportFileStructure(sc).importFileStructure(other.getPath(), base + "/other");
		new RoiZipUtils().uncompressFiles(sc, (FileObjectClientBean) sc.findGlobalObjectByPath(base + "/other/other.zip"), fs.createFullpath(base + "/unpackedOther"));
		GlobalObjectClientBean[] items = ((FolderObjectClientBean) sc.findGlobalObjectByPath(base + "/unpackedOther/d")).getItems();
		// The directory entry d/ must not add a second item next to c.txt.
		assertEquals(1, items.length);
		assertEquals(0, items[0].getFlags() & GlobalObjectClientBean.FLAG_SYSTEM);
		sc.disconnect();
	}
}
