/*
 * Creates a described folder under /Home/roi holding a.txt with five bytes of content, all in one
 * transaction, and checks the description and the size. It then prints the folder's listing to a
 * temp file and expects exactly two lines: the folder first, then its file, each path followed by
 * its class name in capitals and parentheses.
 */
package valdator.roi.ejb.clients;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import valdator.roi.RoiTestInstall;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBeanDefinition;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;

// Browse a folder tree and read attributes (CLI PrintDirectoryList).
public class PrintDirectoryListTest {

	@Test
	public void listsTheFolderTree() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		FolderObjectClientBean home = (FolderObjectClientBean)sc.findGlobalObjectByPath("/Home/roi");
		RoiTransactionHandler rth = new RoiTransactionHandler();
		rth.begin();
		String name = "pdl" + System.nanoTime();
		FolderObjectClientBeanDefinition fdef = new FolderObjectClientBeanDefinition(sc);
		fdef.setName(name);
		fdef.setDescription("listing test");
		// The folder is created on its own and only enters the tree through addItem on home below.
		FolderObjectClientBean folder = (FolderObjectClientBean)sc.createGlobalObject(fdef);
		home.addItem(folder);
		FileObjectClientBeanDefinition def = new FileObjectClientBeanDefinition(sc);
		def.setName("a.txt");
		FileObjectClientBean file = (FileObjectClientBean)sc.createGlobalObject(def);
		folder.addItem(file);
		// "hello" is five bytes, which is the size checked once the transaction ends.
		file.setContent(new ByteArrayInputStream("hello".getBytes()));
		// end() commits the folder, the file and its content together, so the path lookups below
		// can find them.
		rth.end();
		assertEquals("listing test", sc.findGlobalObjectByPath("/Home/roi/" + name).getDescription());
		assertEquals(5, ((FileObjectClientBean)sc.findGlobalObjectByPath("/Home/roi/" + name + "/a.txt")).getContentSize());

		File out = File.createTempFile("pdl", ".txt");
		new PrintDirectoryList(sc).print("/Home/roi/" + name, out.getPath());
		List<String> lines = Files.readAllLines(out.toPath());
		// Comparing the whole list rules out any header or extra lines and fixes the order as
		// parent before child.
		assertEquals(List.of("/Home/roi/" + name + " (FOLDEROBJECT)", "/Home/roi/" + name + "/a.txt (FILEOBJECT)"), lines);
	}
}
