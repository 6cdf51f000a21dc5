/*
 * Runs the XML-based web service calls against the test server. A folder is created, updated, read
 * back and deleted. A user is created and then logs in, and a folder is made under a parent whose
 * name contains an ampersand. Raw XML is also posted through WsXmlParserUtils. Each call returns a
 * ParseXMLResponseBean that is checked with WsTestServer.assertOk, and the attributes helper reads
 * objects back through WsGetItemsAttributes. Names carry a nanoTime suffix, so repeated runs do
 * not collide.
 */
package valdator.roi.interfaces.webservices.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import valdator.roi.RoiTestServer;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;

import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.roi.interfaces.webservices.client.beans.items.ItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.beans.parsexml.ParseXMLResponseBean;
import valdator.roi.interfaces.webservices.client.common.WebServiceErrorKeys;
import valdator.roi.interfaces.webservices.client.utils.administration.WsCreateNewUser;
import valdator.roi.interfaces.webservices.client.utils.common.WsXmlParserUtils;
import valdator.roi.interfaces.webservices.client.utils.filing.WsCreateFolder;
import valdator.roi.interfaces.webservices.client.utils.filing.WsDeleteObject;
import valdator.roi.interfaces.webservices.client.utils.filing.WsGetItemsAttributes;
import valdator.roi.interfaces.webservices.client.utils.filing.WsUpdateObject;

// Create, update and delete objects and users from XML (WsCreateObject/WsUpdateObject/WsDeleteObject/WsCreateNewUser → ParseXMLService).
public class ParseXMLServiceTest {

	@Test
	public void createUpdateAndDeleteAFolder() throws Exception {
		LoginResponseBean lrb = WsTestServer.login();
		String url = WsTestServer.url();
		String name = "wsXml" + System.nanoTime();

		WsCreateFolder create = new WsCreateFolder(lrb, url, null);
		create.setName(name);
		create.setDescription("first");
		create.setDestinationFolder(WsTestServer.path("/"));
		ParseXMLResponseBean created = create.doWs();
		WsTestServer.assertOk(created);
		// Creating one folder yields exactly one return value, which is later matched against the
		// id read back.
		assertEquals(1, created.getReturnValues().length);

		ObjectLookupBean folder = WsTestServer.path("/" + name);
		folder.setClassName("FolderObject");
		WsUpdateObject update = new WsUpdateObject(lrb, url, null);
		update.setObject(folder);
		update.addAttribute("Description", "second");
		ParseXMLResponseBean updated = update.doWs();
		WsTestServer.assertOk(updated);
		// ID and DESCRIPTION are requested in that order, so attributes[0] is the id and
		// attributes[1] the description; values come back quoted, hence "\"second\"" and the quote
		// stripping below.
		ItemsResponseBean read = attributes(lrb, url, folder, "ID", "DESCRIPTION");
		assertEquals("\"second\"", read.getItems()[0].getAttributes()[1]);
		// The create return value must contain the id read back, which ties the created and the
		// updated object together.
		assertTrue(created.getReturnValues()[0].contains(read.getItems()[0].getAttributes()[0].replace("\"", "")));

		WsDeleteObject delete = new WsDeleteObject(lrb, url, null);
		delete.setDeleteObject(folder);
		// The first delete also names the parent folder, while the repeated delete below names
		// only the object.
		delete.setParentFolderObject(WsTestServer.path("/"));
		ParseXMLResponseBean deleted = delete.doWs();
		WsTestServer.assertOk(deleted);
		// Once the folder is gone, reading its attributes by the same path reports
		// OBJECT_NOT_FOUND.
		assertEquals(WebServiceErrorKeys.OBJECT_NOT_FOUND, attributes(lrb, url, folder, "ID").getErrorKey());

		// deleting what is gone: an error, unless DeleteIfExists is set
		delete = new WsDeleteObject(lrb, url, null);
		delete.setDeleteObject(folder);
		assertNotNull(delete.doWs().getErrorKey());
		// The same request object is sent again with the flag set, and this time it succeeds
		// although nothing is left to delete.
		delete.setDeleteIfExists(true);
		WsTestServer.assertOk(delete.doWs());
	}

	@Test
	public void aNewUserCanLogIn() throws Exception {
		LoginResponseBean lrb = WsTestServer.login();
		String name = "wsuser" + System.nanoTime();
		WsCreateNewUser user = new WsCreateNewUser(lrb, WsTestServer.url(), null);
		user.setUserName(name);
		user.setPassWord("secret1");
		user.setGivenName("Web");
		user.setFamilyName("Service");
		user.setEmailAddresses(name + "@example.org");
		user.setDirectoryUserDescription("made by " + name);
		// The user is created in the directory's user folder, and the other fields are checked on
		// the stored object below.
		user.setDestinationFolder(WsTestServer.path("/valdator/roi/Administration/User"));
		ParseXMLResponseBean created = user.doWs();
		WsTestServer.assertOk(created);
		assertNotNull(created.getReturnValues());

		// The new credentials must open a session; the login error text serves as the assertion
		// message if they don't.
		LoginResponseBean login = WsTestServer.login(name, "secret1");
		assertTrue(login.getConnected(), login.getLogError());
		// The first return value, stripped of quotes, is the new user's numeric id, which is
		// looked up through a direct server session.
		DirectoryUserObjectClientBean made = (DirectoryUserObjectClientBean) RoiTestServer.connect()
				.getGlobalObjectById(Long.valueOf(created.getReturnValues()[0].replace("\"", "")));
		assertEquals("made by " + name, made.getDescription());
		assertEquals(name + "@example.org", made.getEmailAddresses()[0]);
	}

	@Test
	public void aFolderIsCreatedInAFolderWithAnAmpersand() throws Exception {
		LoginResponseBean lrb = WsTestServer.login();
		// The parent name contains &, which the XML built by the client has to escape; both the
		// child creation and the lookup go through a path containing it.
		String parent = "Sales & Marketing " + System.nanoTime();
		WsTestServer.createFolder(lrb, "/", parent);
		WsTestServer.createFolder(lrb, "/" + parent, "x");
		assertNotNull(WsTestServer.idOf(lrb, "/" + parent + "/x"));
	}

	// storing a file's content in an internal variable adds nothing to the return values
	@Test
	public void anInternalVariableIsNoReturnValue() throws Exception {
		LoginResponseBean lrb = WsTestServer.login();
		WsXmlParserUtils parser = new WsXmlParserUtils(lrb, WsTestServer.url(), null);
		// The first element creates the file and names it as save point "file". The second copies
		// that file's Content into the internal variable "text". The third asks for the file's ID
		// as a return value.
		parser.setXml("<ObjectList>\n"
				+ "<FileObject SavePoint=\"file\"><Name>variable" + System.nanoTime() + ".txt</Name><AddToFolder>/</AddToFolder><Content>hello</Content></FileObject>\n"
				+ "<FileObject><InternalVariables RefType=\"SavePoint\">file</InternalVariables><InternalVariable VariableName=\"text\">Content</InternalVariable></FileObject>\n"
				+ "<FileObject><XMLReturn RefType=\"SavePoint\">file</XMLReturn><XMLReturnValue>ID</XMLReturnValue></FileObject>\n"
				+ "</ObjectList>");
		ParseXMLResponseBean parsed = parser.doParsXMLService(null);
		WsTestServer.assertOk(parsed);
		// Only the XMLReturn element adds a return value, so exactly one comes back, and it must
		// be the id of an existing object.
		assertEquals(1, parsed.getReturnValues().length);
		assertNotNull(RoiTestServer.connect().getGlobalObjectById(Long.valueOf(parsed.getReturnValues()[0].replace("\"", ""))));
	}

	@Test
	public void brokenXmlIsReported() throws Exception {
		WsXmlParserUtils parser = new WsXmlParserUtils(WsTestServer.login(), WsTestServer.url(), null);
		// The document is never closed, and the service answers with an error key in the response.
		parser.setXml("<ObjectList><FolderObject>");
		assertNotNull(parser.doParsXMLService(null).getErrorKey());
	}

	private static ItemsResponseBean attributes(LoginResponseBean lrb, String url, ObjectLookupBean object, String... names) throws Exception {
		// Callers index the returned attribute values in the order the names are given here.
		WsGetItemsAttributes attrs = new WsGetItemsAttributes(lrb, url, null);
		attrs.addObject(object);
		for (int i = 0; i < names.length; i++)
			attrs.addAttribute(names[i]);
		return attrs.doWs();
	}
}
