package valdator.roi.ejb.virtual;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

import valdator.roi.RoiTestInstall;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.FolderObjectClientBeanWrapper;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;

// Job 24: a smart folder (asf_tree configuration on a real folder) shows the virtual folders its description defines.
public class VirtualFolderDescriptionProviderTest {

	@Test
	public void smartFolderListsItsConfiguredFolders() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		String base = "/Home/roi/smart" + System.nanoTime();
		RoiTransactionHandler rth = new RoiTransactionHandler();
		rth.begin();
		FolderObjectClientBean entry = new RoiFileSystem(sc).createFullpath(base);
		FileObjectClientBeanDefinition def = new FileObjectClientBeanDefinition(sc);
		def.setName("tree.json");
		FileObjectClientBean config = (FileObjectClientBean)sc.createGlobalObject(def);
		entry.addItem(config);
		config.setContent(new ByteArrayInputStream(("{\"version\":1,\"content\":{\"folders\":{"
				+ "\"Invoices\":{\"query\":\"name:invoice*\",\"metadata\":{\"kind\":\"invoice\"}},\"Letters\":{\"query\":\"name:letter*\"}}}}").getBytes("UTF-8")));
		entry.setExtendedAttribute("asf_tree", config.getUUID(), false);
		rth.end();

		FolderObjectClientBeanWrapper smart = new FolderObjectClientBeanWrapper(null, entry);
		GlobalObjectClientBean[] items = smart.getItems();
		assertEquals(2, items.length);
		assertEquals("Invoices", items[0].getName());
		assertEquals("Letters", items[1].getName());
		assertEquals("invoice", ((FolderObjectClientBeanWrapper)items[0]).getExtendedAttribute("kind").getString());
	}
}
