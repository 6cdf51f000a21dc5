/*
 * Builds a small tree on disk in a JUnit temporary directory and imports it into a new repository
 * folder with ImportFileStructure. It then runs CreateXmlFromFolder's command-line entry to write
 * that folder back out as plain files plus an Import.xml aimed at /Copy/tree. The checks compare
 * the exported file contents and the Update paths in the XML.
 */
package valdator.roi.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import valdator.roi.RoiTestServer;
import valdator.roi.common.utils.ImportFileStructure;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;

// A disk tree imported into a folder (ImportFileStructure, as TestImportFileStructure does), then exported to import XML plus files (CreateXmlFromFolder).
public class CreateXmlFromFolderTest {

	@Test
	public void folderTreeRoundTrip(@TempDir File dir) throws Exception {
		SessionController sc = RoiTestServer.connect();
		RoiProperties rp = new RoiProperties();
		String user = rp.getRoiSystemUser();
		String password = rp.getRoiSystemPassword();
		// nanoTime makes the repository folder name unique, so repeated runs do not import into
		// the same folder.
		String folder = "/CreateXmlFromFolderTest" + System.nanoTime();

		File source = new File(dir, "source");
		new File(source, "sub").mkdirs();
		Files.write(new File(source, "a.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(source, "sub/b.txt").toPath(), "world".getBytes(StandardCharsets.UTF_8));
		new ImportFileStructure(sc).importFileStructure(source.getPath(), folder);
		assertEquals("world", ((FileObjectClientBean) sc.findGlobalObjectByPath(folder + "/sub/b.txt")).getContentString());

		// the base path holds none of the items, so every item is written as a copy, none as a link
		File export = new File(dir, "export");
		// The credentials come from RoiProperties, just as a command-line run would pass them; the
		// exported files keep the relative paths they had in the source tree.
		CreateXmlFromFolder.main(new String[] { user, password, "/Home", folder, "/Copy", "/Copy/tree", export.getPath() });
		assertEquals("hello", new String(Files.readAllBytes(new File(export, "a.txt").toPath()), StandardCharsets.UTF_8));
		assertEquals("world", new String(Files.readAllBytes(new File(export, "sub/b.txt").toPath()), StandardCharsets.UTF_8));
		// The contains checks depend on the exact newline and indentation: four spaces before a
		// folder's Update one level down and six before a file inside it, so any change to the XML
		// formatting breaks them.
		String xml = new String(Files.readAllBytes(new File(export, "Import.xml").toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(xml.contains("<FolderObject>\n    <Update>/Copy/tree/sub</Update>"), xml);
		assertTrue(xml.contains("<FileObject>\n      <Update>/Copy/tree/sub/b.txt</Update>"), xml);
		sc.disconnect();
	}
}
