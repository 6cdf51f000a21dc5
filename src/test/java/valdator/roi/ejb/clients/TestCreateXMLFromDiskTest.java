/*
 * Creates a disk tree with sub/deeper and a folder with a non-ASCII name, writes it as import XML
 * through the TestCreateXMLFromDisk constructor, parses the XML with InstallUtil, and checks that
 * both folder paths now exist under the repository root, named after the tree's top folder.
 */
package valdator.roi.ejb.clients;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import valdator.roi.RoiTestServer;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

// A disk directory tree written as import XML of folders (TestCreateXMLFromDisk), which the XML import then creates.
public class TestCreateXMLFromDiskTest {

	@Test
	public void directoryTreeBecomesFolders(@TempDir File dir) throws Exception {
		SessionController sc = RoiTestServer.connect();
		File tree = new File(dir, "TestCreateXMLFromDiskTest" + System.nanoTime());
		new File(tree, "sub/deeper").mkdirs();
		// This folder name has non-ASCII letters, so it must survive both the XML writing and the
		// parsing.
		new File(tree, "Gr\u00fc\u00dfe").mkdirs();
		File xml = new File(dir, "disk.xml");
		new TestCreateXMLFromDisk(new String[] { tree.getPath(), xml.getPath() });

		new InstallUtil().parseDocument(sc, null, "", xml.getPath());
		// The tree's own folder name becomes the top folder under the repository root.
		assertNotNull(sc.findGlobalObjectByPath("/" + tree.getName() + "/sub/deeper"));
		assertNotNull(sc.findGlobalObjectByPath("/" + tree.getName() + "/Gr\u00fc\u00dfe"));
		sc.disconnect();
	}
}
