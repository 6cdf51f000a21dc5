/*
 * Drives the JavaScriptAction admin console with argument maps: buttonId selects execute or save,
 * name names the script and js holds its source. Scripts report results by setting Java system
 * properties under a nanoTime key, which the tests read back. Saved scripts appear as children of
 * the Actions statistic group, and their names are stored in MetaDb under METADB_BASE_KEY.
 */
package valdator.roi.statistic.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import valdator.commons.statistic.CoreStatistic;
import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.SystemAction;
import valdator.commons.statistic.SystemTaskException;
import valdator.roi.RoiTestInstall;
import valdator.roi.RoiTestServer;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.Transaction;

// The admin JS console runs a posted script in an EngineContext (Rhino) with the admin session.
public class JavaScriptActionTest {

	@Test
	public void consoleExecutesScriptWithSession() throws Exception {
		RoiTestServer.connect();
		String key = "jsaction." + System.nanoTime();
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("buttonId", "execute");
		args.put("name", key);
		// The script sees the session as sc and stores the root folder's id plus one as a string,
		// which the assertion below expects to be 10000.
		args.put("js", "java.lang.System.setProperty('" + key + "', String(sc.getRootFolder().getId() + 1));");
		SystemAction console = (SystemAction) JavaScriptAction.getInstance();
		// The synchronous call must return true for execute; the property is checked after the
		// asynchronous call that follows it.
		assertTrue(console.runActionSync(args));
		console.runActionAsync(args);
		assertEquals("10000", System.getProperty(key));
		// saving a named script adds one node, not one more for every stored script
		args.put("buttonId", "save");
		console.runActionSync(args);
		// Only children named by the key are counted, and exactly one must exist after saving.
		assertEquals(1, CoreStatistic.getInstance().getGroup("Actions").getChildren().stream().filter(s -> key.equals(s.getName())).count());
	}

	// updating a saved script keeps its name: the form of a saved script has no name field
	@Test
	public void updateKeepsTheScriptName() throws Exception {
		SessionController sc = RoiTestServer.connect();
		String name = "JS action update " + System.nanoTime();
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("buttonId", "save");
		args.put("name", name);
		args.put("js", "1;");
		((SystemAction) JavaScriptAction.getInstance()).runActionSync(args);
		// The saved script is found as the Actions child with this name; get() throws if saving
		// made no such node.
		SystemAction saved = (SystemAction) CoreStatistic.getInstance().getGroup("Actions").getChildren().stream().filter(s -> name.equals(s.getName())).findFirst().get();
		Map<String, Object> update = new HashMap<String, Object>();
		update.put("buttonId", "save");
		// The update map has no name entry, only the button and new source, as a saved script's
		// form sends it.
		update.put("js", "2;");
		saved.runActionSync(update);
		// The name is read back from MetaDb under the base key and the normalized identifier, so
		// it must survive the nameless update.
		assertEquals(name, sc.getMetaDbInstance().getString(JavaScriptAction.METADB_BASE_KEY + "/" + Statistic.normalizeIdentifier(name) + "/name"));
	}

	// the default script requires common/objects; a library module requires its neighbour
	@Test
	public void theDefaultScriptRequiresLibraries() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		String key = "jsactionlib" + System.nanoTime();
		// Each run gets a fresh library folder named by the key, and that name is also the require
		// prefix used below.
		FolderObjectClientBean library = ((FolderObjectClientBean) sc.findGlobalObjectByPath("/valdator/roi/Scripting/Libraries")).createPath(key);
		// main.js requires ./helper relative to itself and adds 1 to helper's base of 41, so main
		// exports 42.
		FileObjectClientBean.createFile(sc, "main.js", library, new ByteArrayInputStream("exports.value = require('./helper').base + 1;".getBytes(StandardCharsets.UTF_8)));
		FileObjectClientBean.createFile(sc, "helper.js", library, new ByteArrayInputStream("module.exports = { base: 41 };".getBytes(StandardCharsets.UTF_8)));
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("name", key);
		// The default script comes first, then require(key/main) loads the library and its value
		// is stored as a string.
		args.put("js", JavaScriptAction.DEFAULT_JS + "java.lang.System.setProperty('" + key + "', String(require('" + key + "/main').value));");
		SystemAction console = (SystemAction) JavaScriptAction.getInstance();
		// the engines load the auto library (require) when they scan the library folder, once a minute
		for (int i = 0; i < 90 && System.getProperty(key) == null; i++) {
			try {
				console.runActionAsync(args);
			} catch (SystemTaskException e) {
				Thread.sleep(1000);
			}
		}
		assertEquals("42", System.getProperty(key));
	}

	// a script asks for the XML of a group that is a member of another group, with its end tag
	@Test
	public void theXmlOfAGroupMemberIsWellFormed() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		String key = "jsactionxml" + System.nanoTime();
		DirectoryGroupObjectClientBean member;
		// Both groups and the membership are committed in one transaction, so the member already
		// belongs to its parent when the script runs.
		try (Transaction t = new Transaction()) {
			DirectoryGroupObjectClientBeanDefinition def = new DirectoryGroupObjectClientBeanDefinition(sc);
			def.setName(key + "parent");
			DirectoryGroupObjectClientBean parent = (DirectoryGroupObjectClientBean) sc.createGlobalObject(def);
			def = new DirectoryGroupObjectClientBeanDefinition(sc);
			def.setName(key);
			member = (DirectoryGroupObjectClientBean) sc.createGlobalObject(def);
			parent.addMember(member);
			t.commit();
		}
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("buttonId", "execute");
		args.put("name", key);
		// The member's id is written into the script source, and getXml(true) gives the XML that
		// is stored in the property.
		args.put("js", "java.lang.System.setProperty('" + key + "', sc.getGlobalObjectById(" + member.getId() + ").getXml(true));");
		SystemAction console = (SystemAction) JavaScriptAction.getInstance();
		assertTrue(console.runActionSync(args));
		console.runActionAsync(args);
		// Parsing throws if the XML is not well-formed, and the member must show exactly one
		// INGROUP element for its one parent.
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(System.getProperty(key).getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		assertEquals(1, root.getElementsByTagName("INGROUP").getLength());
	}
}
