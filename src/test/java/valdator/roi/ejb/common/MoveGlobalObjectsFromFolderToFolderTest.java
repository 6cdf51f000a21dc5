/*
 * Runs two folder operations under a fresh base in /Home/roi, each inside one transaction and
 * checked after it ends: moveAllHomeObjects moves each subfolder's items from old into a
 * destination built from a pattern, and copy versus addItem shows that a copy gets a new id while
 * adding the same bean to a second folder shares it.
 */
package valdator.roi.ejb.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import valdator.roi.RoiTestInstall;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;

// Move the content of folders into other folders (CLI MoveGlobalObjectsFromFolderToFolder).
public class MoveGlobalObjectsFromFolderToFolderTest {

	@Test
	public void movesEachSubfolderContentToItsDestination() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		String base = "/Home/roi/move" + System.nanoTime();
		RoiFileSystem rfs = new RoiFileSystem(sc);
		RoiTransactionHandler rth = new RoiTransactionHandler();
		rth.begin();
		FolderObjectClientBean anna = rfs.createFullpath(base + "/old/anna");
		rfs.createFullpath(base + "/new/anna/profile");
		FileObjectClientBeanDefinition def = new FileObjectClientBeanDefinition(sc);
		def.setName("letter.txt");
		anna.addItem((FileObjectClientBean)sc.createGlobalObject(def));
		// $$USERNAME$$ is replaced per subfolder by its name: old/anna maps to new/anna/profile,
		// which was created above.
		new MoveGlobalObjectsFromFolderToFolder(sc).moveAllHomeObjects(base + "/old", base + "/new/$$USERNAME$$/profile");
		rth.end();

		assertNotNull(sc.findGlobalObjectByPath(base + "/new/anna/profile/letter.txt"));
		assertNull(sc.findGlobalObjectByPath(base + "/old/anna/letter.txt"));
		// The source subfolder remains, but empty.
		assertEquals(0, ((FolderObjectClientBean)sc.findGlobalObjectByPath(base + "/old/anna")).getItemsCount());
	}

	@Test
	public void copyMakesANewObjectAndALinkSharesIt() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		String base = "/Home/roi/copy" + System.nanoTime();
		RoiFileSystem rfs = new RoiFileSystem(sc);
		RoiTransactionHandler rth = new RoiTransactionHandler();
		rth.begin();
		FolderObjectClientBean a = rfs.createFullpath(base + "/a");
		FolderObjectClientBean b = rfs.createFullpath(base + "/b");
		FileObjectClientBeanDefinition def = new FileObjectClientBeanDefinition(sc);
		def.setName("doc.txt");
		FileObjectClientBean doc = (FileObjectClientBean)sc.createGlobalObject(def);
		a.addItem(doc);
		// The copy is made from the document's own definition renamed to "doc copy.txt", so it can
		// sit beside the original in a.
		GlobalObjectClientBeanDefinition cdef = (GlobalObjectClientBeanDefinition)doc.getDefinition(sc);
		cdef.setName("doc copy.txt");
		a.addItem((GlobalObjectClientBean)doc.copy(cdef));
		// Adding the same bean to b links it rather than creating an object, so b/doc.txt carries
		// doc's id.
		b.addItem(doc);
		rth.end();

		assertEquals(doc.getId(), sc.findGlobalObjectByPath(base + "/b/doc.txt").getId());
		assertNotEquals(doc.getId(), sc.findGlobalObjectByPath(base + "/a/doc copy.txt").getId());
		// The document now has two parents, a and b; the copy does not count toward them.
		assertEquals(2, doc.getParents().length);
	}
}
