/*
 * Tests smart folders. Each test builds a real folder through smartFolder. That helper stores a
 * tree.json file whose folders object is the JSON fragment passed in, and puts the file's UUID in
 * the folder's asf_tree attribute. The test then reads the resulting virtual folders back through
 * the client beans, the search engine or the web service. File names carry a per-test nanoTime
 * prefix, so a query such as name:<prefix>inv* matches only that test's files. Tests that depend
 * on the background index poll every half second for up to 40 seconds before they assert.
 */
package valdator.roi.ejb.virtual;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import valdator.roi.RoiTestInstall;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.FolderObjectClientBeanWrapper;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.interfaces.webservices.client.beans.items.ItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.utils.items.WsGetItemsFromFolder;
import valdator.roi.interfaces.webservices.server.WsTestServer;
import valdator.roi.searchengine.AdvancedSearchQuery;
import valdator.roi.searchengine.AdvancedSearchResult;

// A smart folder (asf_tree configuration on a real folder) shows the virtual folders its description defines, and in them the files their queries match, also through the web service.
public class VirtualFolderDescriptionProviderTest {

	@Test
	public void smartFolderListsItsConfiguredFolders() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		// The fragment defines two folders, and only the first carries a metadata object, which
		// the last assertion reads back.
		FolderObjectClientBeanWrapper smart = smartFolder(sc, "\"Invoices\":{\"query\":\"name:invoice*\",\"metadata\":{\"kind\":\"invoice\"}},"
				+ "\"Letters\":{\"query\":\"name:letter*\"}");
		GlobalObjectClientBean[] items = smart.getItems();
		// Exactly the two configured folders come back, in the order they appear in the JSON.
		assertEquals(2, items.length);
		assertEquals("Invoices", items[0].getName());
		assertEquals("Letters", items[1].getName());
		// The metadata pair kind=invoice is readable as an extended attribute of the virtual
		// folder, which is itself a FolderObjectClientBeanWrapper.
		assertEquals("invoice", ((FolderObjectClientBeanWrapper)items[0]).getExtendedAttribute("kind").getString());
	}

	@Test
	public void smartFolderListsTheFilesItsQueryMatches() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		// A prefix unique to this run keeps files from earlier runs and other tests out of the
		// query results.
		String p = "sf" + System.nanoTime();
		FolderObjectClientBeanWrapper smart = smartFolder(sc, "\"Invoices\":{\"query\":\"name:" + p + "inv*\"}");
		// Of the three files, only the two whose names start with prefix+inv match
		// name:<prefix>inv*, so let1.csv must stay out of the Invoices folder.
		createFiles(sc, p, "inv1.txt", "inv2.txt", "let1.csv");
		// the index is built in the background
		Set<String> names = Set.of();
		// The set is rebuilt on every pass, so a partial result is replaced. The loop stops once
		// both files appear or 40 seconds pass, and the assertion then reports whatever was seen
		// last.
		for (long until = System.currentTimeMillis() + 40000; names.size() < 2 && System.currentTimeMillis() < until; Thread.sleep(500)) {
			names = new HashSet<>();
			for (GlobalObjectClientBean item : ((FolderObjectClientBeanWrapper)smart.getItem("Invoices")).getItems())
				names.add(item.getName());
		}
		assertEquals(Set.of(p + "inv1.txt", p + "inv2.txt"), names);

		// The prefix without "inv" matches all three files, and the nameextension facet counts
		// them by extension: txt 2 and csv 1.
		AdvancedSearchResult asr = new AdvancedSearchQuery(sc, "name:" + p + "*").facetFields("nameextension").search("name");
		assertEquals(3, asr.total);
		assertEquals(Map.of("txt", 2L, "csv", 1L), asr.facetFields.get("nameextension"));
	}

	@Test
	public void theWebServiceListsASmartFolderAtEveryLevel() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		String p = "ws" + System.nanoTime();
		// ByType uses the same query as Invoices but adds a nameextension facet, so its children
		// are folders named by extension holding the matching files, as the assertions below show.
		FolderObjectClientBeanWrapper smart = smartFolder(sc, "\"Invoices\":{\"query\":\"name:" + p + "inv*\"},"
				+ "\"ByType\":{\"query\":\"name:" + p + "inv*\",\"facet\":\"nameextension\",\"rules\":[{\"item\":{}}]}");
		// Only inv1.txt matches the query; let1.txt has the same extension but not the name, so
		// the txt facet folder must hold exactly one file.
		createFiles(sc, p, "inv1.txt", "let1.txt");
		LoginResponseBean lrb = WsTestServer.login();
		// Web service ids of virtual folders are asf: followed by the UUID of the folder holding
		// asf_tree, and each deeper level appends :name, for example asf:<uuid>:ByType:txt.
		String asf = "asf:" + smart.getEntryPoint().getUUID();
		String path = smart.getEntryPoint().getAnyFolderPath();
		// The top level comes from the configuration alone and is asserted without polling; each
		// line is NAME then ANYPATH, the real folder's path extended by the virtual names.
		assertEquals(List.of("Invoices " + path + "/Invoices", "ByType " + path + "/ByType"), list(lrb, asf));
		// the facet's folders carry their own names; the index is built in the background
		List<String> facets = List.of();
		for (long until = System.currentTimeMillis() + 40000; facets.isEmpty() && System.currentTimeMillis() < until; Thread.sleep(500))
			facets = list(lrb, asf + ":ByType");
		assertEquals(List.of("txt " + path + "/ByType/txt"), facets);
		// One level further down, the file itself is listed, with a path running through the facet
		// folder.
		assertEquals(List.of(p + "inv1.txt " + path + "/ByType/txt/" + p + "inv1.txt"), list(lrb, asf + ":ByType:txt"));
	}

	@Test
	public void aVirtualFolderChecksTheAccessOfTheUserAskedFor() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		// The acl key names the Private ACL, which the virtual folder applies to its access
		// checks.
		FolderObjectClientBeanWrapper smart = smartFolder(sc, "\"Own\":{\"query\":\"name:own*\",\"acl\":\"Private\"}");
		FolderObjectClientBeanWrapper own = (FolderObjectClientBeanWrapper)smart.getItem("Own");
		DirectoryUserObjectClientBean guest = sc.getUserByName("guest");
		// the Private ACL lets only its owner read, so the system user may and the guest may not
		assertTrue(own.checkEffectiveAccess(sc.getLoginUser(), 1L));
		assertFalse(own.checkEffectiveAccess(guest, 1L));
		// The overload without a user argument is expected to grant the access right 1 as well.
		assertTrue(own.checkEffectiveAccess(1L));
	}

	/** NAME and ANYPATH of the items the web service lists in the folder (an id such as asf:&lt;uuid&gt;:a). */
	private static List<String> list(LoginResponseBean lrb, String id) throws Exception {
		// Each call opens its own request with the given login, so the helper can be called
		// repeatedly in a polling loop.
		WsGetItemsFromFolder folder = new WsGetItemsFromFolder(lrb, WsTestServer.url(), null);
		folder.setFolder(WsTestServer.path(id));
		folder.setAttributeNames(new String[] { "NAME", "ANYPATH" });
		ItemsResponseBean items = folder.doWs();
		WsTestServer.assertOk(items);
		List<String> list = new ArrayList<>();
		// The loop treats a null item array as an empty folder instead of failing.
		for (int i = 0; items.getItems() != null && i < items.getItems().length; i++)
			list.add(String.join(" ", items.getItems()[i].getAttributes()).replace("\"", ""));
		return list;
	}

	private static void createFiles(SessionController sc, String prefix, String... names) throws Exception {
		// All files are created inside one transaction and committed together after the loop.
		try (Transaction t = new Transaction()) {
			for (String name : names) {
				FileObjectClientBeanDefinition def = new FileObjectClientBeanDefinition(sc);
				def.setName(prefix + name);
				// The files go into the root folder, because smart folder queries find them by
				// name, not by location.
				def.setAddToFolderOption(sc.getRootFolder());
				sc.createGlobalObject(def);
			}
			t.commit();
		}
	}

	/** A folder configured as a smart folder (asf_tree) with these folders. */
	private static FolderObjectClientBeanWrapper smartFolder(SessionController sc, String folders) throws Exception {
		// The folder, the config file and the attribute are all made between one begin and end of
		// the handler.
		RoiTransactionHandler rth = new RoiTransactionHandler();
		rth.begin();
		// A nanoTime suffix gives every call its own entry folder under /Home/roi.
		FolderObjectClientBean entry = new RoiFileSystem(sc).createFullpath("/Home/roi/smart" + System.nanoTime());
		FileObjectClientBeanDefinition def = new FileObjectClientBeanDefinition(sc);
		def.setName("tree.json");
		FileObjectClientBean config = (FileObjectClientBean)sc.createGlobalObject(def);
		entry.addItem(config);
		// The fragment is wrapped as {version:1, content:{folders:{...}}}, so callers pass
		// comma-separated "name":{...} members without outer braces.
		config.setContent(new ByteArrayInputStream(("{\"version\":1,\"content\":{\"folders\":{" + folders + "}}}").getBytes("UTF-8")));
		// The attribute holds the config file's UUID, which links the real folder to its
		// description.
		entry.setExtendedAttributeAndSave("asf_tree", config.getUUID());
		rth.end();
		// Wrapping the real folder lets callers reach the virtual folders through getItems and
		// getItem.
		return new FolderObjectClientBeanWrapper(null, entry);
	}
}
