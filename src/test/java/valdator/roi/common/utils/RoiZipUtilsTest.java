package valdator.roi.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import valdator.roi.RoiTestServer;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.SessionController;

// Job 17: a folder tree packed into a ZIP file in the repository and unpacked into another folder.
public class RoiZipUtilsTest {

	@Test
	public void folderTreeThroughZip(@TempDir File dir) throws Exception {
		SessionController sc = RoiTestServer.connect();
		String base = "/RoiZipUtilsTest" + System.nanoTime();
		File source = new File(dir, "source");
		new File(source, "sub").mkdirs();
		Files.write(new File(source, "sub/b.txt").toPath(), "world".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(source, "a.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
		new ImportFileStructure(sc).importFileStructure(source.getPath(), base + "/tree");

		RoiFileSystem fs = new RoiFileSystem(sc);
		FolderObjectClientBean tree = (FolderObjectClientBean) sc.findGlobalObjectByPath(base + "/tree");
		FileObjectClientBean zip = new RoiZipUtils().compressFiles(sc, tree, fs.createFullpath(base + "/zips"), "tree.zip");
		new RoiZipUtils().uncompressFiles(sc, zip, fs.createFullpath(base + "/unpacked"));

		assertEquals("world", ((FileObjectClientBean) sc.findGlobalObjectByPath(base + "/unpacked/sub/b.txt")).getContentString());
		assertEquals("hello", ((FileObjectClientBean) sc.findGlobalObjectByPath(base + "/unpacked/a.txt")).getContentString());
		sc.disconnect();
	}
}
