/*
 * Registers an active MetaDb sync point whose class is the Recorder below and whose path control
 * covers a new user folder. It then creates a user in that folder inside a transaction and checks
 * which calls Recorder received. An update with the password "bad" must then throw, because
 * Recorder refuses that password. The sync point is switched off again in a finally block.
 * Recorder and the test share the static calls list.
 */
package valdator.roi.interfaces.adminsync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import valdator.roi.RoiTestInstall;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.UserManager;
import valdator.roi.ejb.common.UserManagerBean;
import valdator.roi.metadb.util.MetaDbUtil;

// Sync with external directories; UserManager hands user changes to the AdminSyncInterface class named by an active MetaDb sync point (the external module's side is a recorder here).
public class AdminSyncServiceCallerTest {

	/**
	 * Shared between the test and the Recorder instances; a CopyOnWriteArrayList lets the sync
	 * code add to it while the test reads it, without locking.
	 */
	static final List<String> calls = new CopyOnWriteArrayList<>();

	/** The external module's part: records what it is handed, refuses the password "bad". */
	public static class Recorder implements AdminSyncInterface {
		public void init(String adminOffset) { }
		public void syncFromXml(SessionController sc, String fileName) { }
		public void createSyncObject(SessionController sc, Object bean, String syncPoint, String currentName, String oldName, boolean delete,
				Hashtable<String, String> allSystemOptions, String methodeName) {
			// Casts the bean to UserManagerBean and records "syncPoint:method:name", using
			// currentName when the bean has no user name.
			String userName = ((UserManagerBean) bean).getUserName();
			calls.add(syncPoint + ":" + methodeName + ":" + (userName != null ? userName : currentName));
		}
		public void syncAllObjects(SessionController sc, String syncPoint) { }
		public void syncToServer(SessionController sc, String syncPoint) { }
		public void fetchFromServer(SessionController sc, String syncPoint) { }
		public void fetchPassWordsFromServer(SessionController sc, String syncPoint) { }
		public boolean checkPassWordValidity(SessionController sc, String syncPoint, String passWord, DirectoryUserObjectClientBean user, String userName,
				FolderObjectClientBean parentFolder) {
			// Any password except "bad" counts as valid, so in this test only an update with that
			// value is refused.
			return !"bad".equals(passWord);
		}
		public boolean isFetchClass() { return false; }
		public boolean shouldSync(String syncPoint, Object bean) { return true; }
	}

	@Test
	public void userChangesReachTheSyncPoint() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		// The sync point name is based on the current time, so its MetaDb entry and folder do not
		// clash with earlier runs.
		String sp = "sync" + System.currentTimeMillis();
		String base = "/valdator/roi/Administration/User/" + sp;
		new RoiFileSystem(sc).createFullpath(base);
		try (MetaDbUtil mdu = new MetaDbUtil(sc, "MAIN_MODULE_MANAGEMENT/ngosadminsync/control/" + sp + "/")) {
			mdu.setString("Active", "true");
			mdu.setString("Class", Recorder.class.getName());
			// Restricts the sync point to the User/<sp> folder created above.
			mdu.setStringArray("SyncPathControl", new String[] { "User/" + sp });
			mdu.commit();
		}
		try {
			String name = sp + "u";
			RoiTransactionHandler rth = new RoiTransactionHandler();
			rth.begin();
			UserManagerBean umb = new UserManagerBean();
			umb.setUserName(name);
			umb.setPassWord("good1");
			umb.setDestinationFolder(base);
			sc.createUser(umb);
			rth.end();
			// Expects exactly two calls, in this order: create, then executeAfterItemAdded, both
			// with the new user's name. The list is never cleared, so any earlier recording in the
			// same JVM would change it.
			assertEquals(List.of(sp + ":create:" + name, sp + ":executeAfterItemAdded:" + name), calls);

			UserManagerBean bad = new UserManagerBean();
			bad.setPassWord("bad");
			// The update bean carries only the password "bad", which Recorder refuses, so the
			// update is expected to throw.
			assertThrows(Exception.class, () -> new UserManager(sc).update(bad, sc.getUserByName(name)));
		} finally {
			// The sync point is set inactive rather than removed, whether or not the test passed.
			try (MetaDbUtil mdu = new MetaDbUtil(sc, "MAIN_MODULE_MANAGEMENT/ngosadminsync/control/" + sp + "/")) {
				mdu.setString("Active", "false");
				mdu.commit();
			}
		}
	}
}
