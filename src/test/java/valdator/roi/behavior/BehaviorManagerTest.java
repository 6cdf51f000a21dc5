/*
 * Checks three ways MetaDb-named hooks fire. The first is a behavior class registered under
 * roi/control/behavior/<name>/Class. The second is a callback behavior registered for a generic
 * relation type. The third is ScriptBehavior running a script stored in the repository. Hooks
 * report into the shared static calls list, which each test clears just before the steps it
 * measures. Each test takes a nanoTime-based name so its MetaDb entries and folders do not clash
 * with earlier runs.
 */
package valdator.roi.behavior;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import valdator.roi.RoiTestInstall;
import valdator.roi.ejb.callback.GenericRelationObjectCallBack;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GenericRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.metadb.util.MetaDbUtil;

// The behavior named on an object (MetaDb roi/control/behavior/<name>/Class) runs on update, added items and delete.
public class BehaviorManagerTest {

	/**
	 * The test registers only class names and never holds the hook instances, so they report
	 * through this static list. An ArrayList is not synchronized, so tests running in parallel
	 * would interleave entries.
	 */
	static final List<String> calls = new ArrayList<String>();

	public static class Recording extends BaseBehavior {
		public void beforeUpdate(GlobalObjectClientBeanDefinition def) {
			calls.add("beforeUpdate");
		}

		public void afterUpdate(GlobalObjectClientBeanDefinition def) {
			calls.add("afterUpdate");
		}

		public void afterAssociateRight(RelationObjectClientBean relation, GlobalObjectClientBean other) throws Exception {
			calls.add("afterAssociateRight " + other.getName());
		}

		public void beforeDelete(GlobalObjectClientBeanDefinition def, boolean trash) {
			calls.add("beforeDelete");
		}
	}

	@Test
	public void behaviorHooksRun() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		String name = "behavior" + System.nanoTime();
		MetaDbUtil mdb = new MetaDbUtil(sc, "MAIN_MODULE_MANAGEMENT/roi/control/behavior");
		// getName gives the binary name with a $ for the nested class, the form Class.forName
		// takes.
		mdb.setString(name + "/Class", Recording.class.getName());
		mdb.commit();
		mdb.close();
		RoiTransactionHandler rth = new RoiTransactionHandler();
		rth.begin();
		FolderObjectClientBean folder = new RoiFileSystem(sc).createFullpath("/Home/roi/" + name);
		folder.setBehaviorName(name);
		// Cleared after the folder is created and its behavior is set, so only the four steps
		// below are recorded.
		calls.clear();
		folder.setDescription("changed");
		FileObjectClientBeanDefinition def = new FileObjectClientBeanDefinition(sc);
		def.setName("item.txt");
		folder.addItem((FileObjectClientBean)sc.createGlobalObject(def));
		folder.delete();
		rth.end();

		// The order is fixed: setDescription gives beforeUpdate then afterUpdate, addItem gives
		// afterAssociateRight with the added item's name, and delete gives beforeDelete, all
		// within one transaction.
		assertEquals(List.of("beforeUpdate", "afterUpdate", "afterAssociateRight item.txt", "beforeDelete"), calls);
	}

	public static class RelationRecording extends GenericRelationObjectCallBack.Behavior {
		public void executeAfterCreate(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
			// Records the right object's name, then calls super so the base Behavior's own
			// after-create work still runs.
			calls.add("relation afterCreate " + ((RelationObjectClientBean)clientBean).getRightObject().getName());
			super.executeAfterCreate(sessionController, def, clientBean);
		}
	}

	@Test
	public void genericRelationCallBackBehaviorRuns() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		String type = "behavior" + System.nanoTime();
		MetaDbUtil mdb = new MetaDbUtil(sc, "MAIN_MODULE_MANAGEMENT/roi/control/genericrelation");
		mdb.setString(type + "/CallBackBehavior", RelationRecording.class.getName());
		mdb.commit();
		mdb.close();
		RoiTransactionHandler rth = new RoiTransactionHandler();
		rth.begin();
		RoiFileSystem rfs = new RoiFileSystem(sc);
		FolderObjectClientBean left = rfs.createFullpath("/Home/roi/" + type + "/left");
		FolderObjectClientBean right = rfs.createFullpath("/Home/roi/" + type + "/right");
		// Cleared after both folders exist, so creating them adds nothing and only the relation's
		// after-create is expected.
		calls.clear();
		GenericRelationObjectClientBeanDefinition def = new GenericRelationObjectClientBeanDefinition(sc);
		def.setRelationType(type);
		left.addRelationship(right, def);
		rth.end();

		assertEquals(List.of("relation afterCreate right"), calls);
		// Besides the callback, the relation itself must exist: the first rightward relation of
		// this type from left leads to right.
		assertEquals(right.getId(), left.getRightwardGenericRelationObjects(type)[0].getId());
	}

	@Test
	public void scriptBehaviorRunsTheEventScript() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		String name = "script" + System.nanoTime();
		RoiTransactionHandler rth = new RoiTransactionHandler();
		rth.begin();
		FolderObjectClientBean folder = new RoiFileSystem(sc).createFullpath("/Home/roi/" + name);
		FileObjectClientBeanDefinition def = new FileObjectClientBeanDefinition(sc);
		def.setName("added.js");
		FileObjectClientBean script = (FileObjectClientBean)sc.createGlobalObject(def);
		folder.addItem(script);
		// The script gets the bindings object (the folder) and other (the added item) and leaves
		// its trace in a JVM-wide system property keyed by the folder's name.
		script.setContent(new ByteArrayInputStream("java.lang.System.setProperty(object.getName(), other.getName());".getBytes()));
		// The script is committed first and only then registered by path in MetaDb. The behavior
		// is set on the folder in a second transaction.
		rth.end();
		MetaDbUtil mdb = new MetaDbUtil(sc, "MAIN_MODULE_MANAGEMENT/roi/control/behavior");
		mdb.setString(name + "/Class", ScriptBehavior.class.getName());
		mdb.setString(name + "/AfterAssociateRight", "/Home/roi/" + name + "/added.js");
		mdb.commit();
		mdb.close();

		rth = new RoiTransactionHandler();
		rth.begin();
		folder.setBehaviorName(name);
		def = new FileObjectClientBeanDefinition(sc);
		def.setName("item.txt");
		folder.addItem((FileObjectClientBean)sc.createGlobalObject(def));
		rth.end();

		// The key is the folder's name, which is the test's unique name, and the value must be the
		// added item's name.
		assertEquals("item.txt", System.getProperty(name));
	}
}
