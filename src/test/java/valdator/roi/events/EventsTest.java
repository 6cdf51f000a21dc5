/*
 * Creates a text file and a script file in a new folder under /Home/roi, then registers two
 * handlers in MetaDb for a unique event name: a Java class and a script handler. It fires the
 * event on the file and checks that both handlers saw the event name and the file's name. The Java
 * handler writes to the static field read and the script sets a system property. The MetaDb
 * entries are deleted again in a finally block after firing.
 */
package valdator.roi.events;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.Map;

import org.junit.jupiter.api.Test;

import valdator.roi.RoiTestInstall;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.metadb.util.MetaDbUtil;

// Events.fire runs the Java and the script handlers registered in MetaDb under roi/control/events/<event>.
public class EventsTest {

	/**
	 * Written by Recorder.handle and read by the test after firing; it is static because the
	 * handler instance is created outside the test.
	 */
	static String read;

	public static class Recorder implements EventHandler {
		/**
		 * The path argument is not used.
		 */
		public Recorder(String path) {
		}

		public void handle(SessionController sc, String event, Map<String, Object> parameters) {
			try {
				// Casts the object parameter to GlobalObjectClientBean. On any failure it stores
				// the exception text instead, so the later equality assert shows what went wrong.
				read = event + ":" + ((GlobalObjectClientBean)parameters.get("object")).getName();
			} catch (Exception e) {
				read = e.toString();
			}
		}
	}

	@Test
	public void firedEventRunsTheRegisteredHandlers() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		String name = "events" + System.nanoTime();
		RoiTransactionHandler rth = new RoiTransactionHandler();
		rth.begin();
		FolderObjectClientBean folder = new RoiFileSystem(sc).createFullpath("/Home/roi/" + name);
		FileObjectClientBean doc = createFile(sc, folder, name + ".txt", "some text");
		String event = name + "Event";
		// The script sets the system property EventsTest to the event name, a colon and the
		// object's name, the same format Recorder uses.
		createFile(sc, folder, "handler.js", "java.lang.System.setProperty('EventsTest', event + ':' + parameters.object.getName());");
		rth.end();

		MetaDbUtil mdb = new MetaDbUtil(sc, "MAIN_MODULE_MANAGEMENT/roi/control/events/" + event);
		// Each handler is a sub-entry under the event's path: <name>java holds Class, and <name>js
		// holds Class plus a Script path to handler.js.
		mdb.setString(name + "java/Class", Recorder.class.getName());
		mdb.setString(name + "js/Class", JsEventHandler.class.getName());
		mdb.setString(name + "js/Script", "/Home/roi/" + name + "/handler.js");
		mdb.commit();
		try {
			Events.fire(sc, event, doc);
		} finally {
			mdb.delete(name + "java");
			mdb.delete(name + "js");
			mdb.commit();
			mdb.close();
		}
		assertEquals(event + ":" + name + ".txt", read);
		assertEquals(event + ":" + name + ".txt", System.getProperty("EventsTest"));
	}

	/**
	 * Creates the file object, adds it to the folder, and only then sets its content from the
	 * text's bytes in the platform default charset.
	 */
	private static FileObjectClientBean createFile(SessionController sc, FolderObjectClientBean folder, String name, String text) throws Exception {
		FileObjectClientBeanDefinition def = new FileObjectClientBeanDefinition(sc);
		def.setName(name);
		FileObjectClientBean file = (FileObjectClientBean)sc.createGlobalObject(def);
		folder.addItem(file);
		file.setContent(new ByteArrayInputStream(text.getBytes()));
		return file;
	}
}
