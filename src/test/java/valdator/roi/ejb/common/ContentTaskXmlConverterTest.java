/*
 * Checks XML import two ways: an uploaded import.xml processed by ContentTaskXmlConverter creates,
 * updates and deletes folders under a fresh base path, and a NewUser element parsed by
 * RoiXMLParser and passed to CreateRoiObjectsFromParseObject creates a user. Changes run inside
 * one transaction and are checked after it ends.
 */
package valdator.roi.ejb.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

import valdator.roi.RoiTestInstall;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.parser.common.CreateRoiObjectsFromParseObject;
import valdator.roi.parser.common.RoiXMLParser;

// An uploaded <ObjectList> XML creates, updates and deletes objects (content task ContentTaskXmlConverter → RoiXMLParser → CreateRoiObjectsFromParseObject).
public class ContentTaskXmlConverterTest {

	@Test
	public void xmlCreatesUpdatesAndDeletesObjects() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		String base = "/Home/roi/xml" + System.nanoTime();
		RoiFileSystem rfs = new RoiFileSystem(sc);
		RoiTransactionHandler rth = new RoiTransactionHandler();
		rth.begin();
		FolderObjectClientBean folder = rfs.createFullpath(base);
		// The Update and Delete elements point at these two folders, so both must exist before the
		// task runs.
		rfs.createFullpath(base + "/toUpdate");
		rfs.createFullpath(base + "/toDelete");
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ObjectList>\n"
				+ "  <FolderObject><Name>created</Name><Description>from xml</Description><AddToFolder>" + base + "</AddToFolder></FolderObject>\n"
				+ "  <FolderObject><Update>" + base + "/toUpdate</Update><Description>updated</Description></FolderObject>\n"
				+ "  <FolderObject><Delete>" + base + "/toDelete</Delete></FolderObject>\n"
				+ "</ObjectList>\n";
		FileObjectClientBeanDefinition def = new FileObjectClientBeanDefinition(sc);
		def.setName("import.xml");
		FileObjectClientBean file = (FileObjectClientBean)sc.createGlobalObject(def);
		folder.addItem(file);
		// The XML bytes are stored as UTF-8, matching the encoding declared in the prolog.
		file.setContent(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		new ContentTaskXmlConverter().runTask(sc, file, false);
		rth.end();

		// A parse failure would leave .import.xml.parseError.txt beside the upload, so its absence
		// shows the XML was accepted.
		assertNull(folder.getItem(".import.xml.parseError.txt"));
		assertEquals("from xml", sc.findGlobalObjectByPath(base + "/created").getDescription());
		assertEquals("updated", sc.findGlobalObjectByPath(base + "/toUpdate").getDescription());
		assertNull(sc.findGlobalObjectByPath(base + "/toDelete"));
		// The uploaded import file itself stays in the folder after processing.
		assertNotNull(sc.findGlobalObjectByPath(base + "/import.xml"));
	}

	@Test
	public void xmlCreatesAUser() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		// The nanoTime suffix keeps the user name distinct on every run.
		String user = "xmluser" + System.nanoTime();
		RoiXMLParser parser = new RoiXMLParser(sc);
		parser.setXmlString("<ObjectList><NewUser><UserName>" + user + "</UserName><PassWord>secret1</PassWord><CredentialManager>roi</CredentialManager>"
				+ "<DestinationFolder>/valdator/roi/Administration/User</DestinationFolder>"
				+ "<Description>from xml</Description></NewUser></ObjectList>");
		RoiTransactionHandler rth = new RoiTransactionHandler();
		rth.begin();
		// The parser needs its XML string set before parse; its result goes straight to create
		// inside the transaction.
		new CreateRoiObjectsFromParseObject(sc).create(parser.parse());
		rth.end();

		assertEquals("from xml", sc.getUserByName(user).getDescription());
	}
}
