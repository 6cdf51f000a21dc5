/*
 * These tests read the repository as the system user through the item web services. One lists the
 * root folder sorted by name, reads attributes of /Home, finds a user by name and lists the root's
 * relation targets. The other checks the error keys for an unknown object, an unknown folder and a
 * login bean without a session. Every value check looks at attribute position 0, so the first
 * requested attribute name decides what is compared.
 */
package valdator.roi.interfaces.webservices.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import valdator.roi.interfaces.webservices.client.beans.items.ItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.common.WebServiceErrorKeys;
import valdator.roi.interfaces.webservices.client.utils.filing.WsGetItemsAttributes;
import valdator.roi.interfaces.webservices.client.utils.items.WsGetItemsFromFolder;
import valdator.roi.interfaces.webservices.client.utils.items.WsGetItemsFromRelation;
import valdator.roi.interfaces.webservices.client.utils.items.WsGetObjectByAttribute;

// Browse folders and read attributes (WsGetItemsFromFolder/-FromRelation/-Attributes, WsGetObjectByAttribute → GetItemsService).
public class GetItemsServiceTest {

	@Test
	public void browseTheRootFolder() throws Exception {
		LoginResponseBean lrb = WsTestServer.login();
		String url = WsTestServer.url();

		WsGetItemsFromFolder folder = new WsGetItemsFromFolder(lrb, url, null);
		folder.setFolder(WsTestServer.path("/"));
		// NAME comes first so that position 0 of each item holds the name, compared below with the
		// quoted "Home".
		folder.setAttributeNames(new String[] { "NAME", "ANYPATH", "ID" });
		folder.setSortAttribute("NAME");
		folder.setSortClassName("GlobalObject");
		folder.setSortOrder("ascending_ignorecase");
		folder.setItemsPerRequest(100);
		ItemsResponseBean items = folder.doWs();
		WsTestServer.assertOk(items);
		assertTrue(WsTestServer.contains(items, 0, "\"Home\""));

		WsGetItemsAttributes attrs = new WsGetItemsAttributes(lrb, url, null);
		attrs.addObject(WsTestServer.path("/Home"));
		attrs.addAttribute("ID");
		attrs.addAttribute("NAME");
		ItemsResponseBean home = attrs.doWs();
		// ID is the first attribute added, so index 0 of the first item holds /Home's id, quoted.
		assertEquals("\"3001\"", home.getItems()[0].getAttributes()[0]);

		WsGetObjectByAttribute byName = new WsGetObjectByAttribute(lrb, url, null);
		byName.setObjectClassName("DirectoryUserObject");
		byName.setAttributeName("NAME");
		byName.setOperator("=");
		byName.setAttributeValueDataType(0);
		byName.setAttributeValue("roi");
		// ID is listed first, so the contains check on position 0 compares the found user's quoted
		// id.
		byName.setAttributeNames(new String[] { "ID", "CLASSNAME" });
		ItemsResponseBean user = byName.doWs();
		WsTestServer.assertOk(user);
		assertTrue(WsTestServer.contains(user, 0, "\"11000\""));

		WsGetItemsFromRelation rel = new WsGetItemsFromRelation(lrb, url, null);
		rel.setObject(WsTestServer.path("/"));
		rel.setRelationClass("FolderPathRelationObject");
		// Lists the objects related to the root through the folder path relation in the rightWard
		// direction; Home must be among their names.
		rel.setListDirection("rightWard");
		rel.setAttributeNames(new String[] { "NAME" });
		rel.setItemsPerRequest(100);
		ItemsResponseBean related = rel.doWs();
		WsTestServer.assertOk(related);
		assertTrue(WsTestServer.contains(related, 0, "\"Home\""));
	}

	@Test
	public void unknownObjectsAreReported() throws Exception {
		LoginResponseBean lrb = WsTestServer.login();
		String url = WsTestServer.url();
		WsGetItemsAttributes attrs = new WsGetItemsAttributes(lrb, url, null);
		attrs.addObject(WsTestServer.path("/noSuchObject" + System.nanoTime()));
		attrs.addAttribute("ID");
		// Each unknown path gets its own error key: OBJECT_NOT_FOUND for an attribute read and
		// FOLDER_NOT_FOUND for a folder listing.
		assertEquals(WebServiceErrorKeys.OBJECT_NOT_FOUND, attrs.doWs().getErrorKey());

		WsGetItemsFromFolder folder = new WsGetItemsFromFolder(lrb, url, null);
		folder.setFolder(WsTestServer.path("/noSuchFolder" + System.nanoTime()));
		folder.setAttributeNames(new String[] { "NAME" });
		assertEquals(WebServiceErrorKeys.FOLDER_NOT_FOUND, folder.doWs().getErrorKey());

		// without a login the session knows no user
		LoginResponseBean nobody = new LoginResponseBean();
		// A fresh LoginResponseBean carries no session id, so the call is answered with
		// NOT_CONNECTED.
		attrs = new WsGetItemsAttributes(nobody, url, null);
		attrs.addObject(WsTestServer.path("/Home"));
		attrs.addAttribute("ID");
		assertEquals(WebServiceErrorKeys.NOT_CONNECTED, attrs.doWs().getErrorKey());
	}
}
