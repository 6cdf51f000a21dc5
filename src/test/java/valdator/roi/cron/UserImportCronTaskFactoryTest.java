/*
 * Tests run the user import cron task end to end against a test installation. Each test writes
 * user XML files into a temporary queue directory and calls UserImportCronTaskFactory.runCronJob
 * with a parameter table that names that directory. It then checks what is left in the directory
 * and which users the session can find. The first test takes one user through create, a renaming
 * update, delete and a malformed file. The second makes the commit fail through a folder behavior,
 * then checks that the file stays queued and that the next run imports it.
 */
package valdator.roi.cron;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import valdator.roi.RoiTestInstall;
import valdator.roi.behavior.BaseBehavior;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.metadb.util.MetaDbUtil;

// Bulk user import, the cron task UserImportCronTaskFactory reads user XML files from its queue directory.
public class UserImportCronTaskFactoryTest {

	/**
	 * Shortcut for modes where the user keeps its uid, such as create and delete; old and new uid
	 * are the same.
	 */
	private static void queue(File dir, String name, String mode, String uid) throws Exception {
		queue(dir, name, mode, uid, uid);
	}

	/**
	 * The Old block names the user to look up and the New block carries the uid to set, so an
	 * update with differing values renames the user. The mail address is derived from the new uid.
	 */
	private static void queue(File dir, String name, String mode, String oldUid, String uid) throws Exception {
		File f = new File(dir, name);
		Files.write(f.toPath(), ("<User><Mode>" + mode + "</Mode><Old><Uid>" + oldUid + "</Uid></Old><New><Uid>" + uid
				+ "</Uid><AgorumcoreAccount>1</AgorumcoreAccount><GivenName>Imported</GivenName><SurName>User</SurName>"
				+ "<MailPrimaryAddress>" + uid + "@example.org</MailPrimaryAddress></New></User>").getBytes(StandardCharsets.UTF_8));
		// files younger than 2 s are left for the next run
		f.setLastModified(System.currentTimeMillis() - 10000);
	}

	@Test
	public void usersAreCreatedAndDeletedFromTheQueue(@TempDir File dir) throws Exception {
		SessionController sc = RoiTestInstall.connect();
		// The millisecond suffix keeps the uid unique, since this test leaves its users in the
		// installation and is run again against the same one.
		String uid = "imp" + System.currentTimeMillis();
		Hashtable<String, String> params = new Hashtable<>();
		// Without a UserPath parameter the user lands in .../User/UserImport, as asserted below;
		// the second test sets UserPath to use a folder of its own.
		params.put("QueuePath", dir.getAbsolutePath());

		queue(dir, "1.xml", "create", uid);
		new UserImportCronTaskFactory().runCronJob(sc, "UserImport", params);
		// An empty directory shows the processed file was removed from the queue.
		assertEquals(0, dir.list().length);
		DirectoryUserObjectClientBean user = sc.getUserByName(uid);
		assertNotNull(user);
		assertEquals("/valdator/roi/Administration/User/UserImport", user.getFirstParent().getAnyFolderPath());
		assertEquals(uid + "@example.org", user.getEmailUserProfiles()[0].getEmailAddress());

		// an update may rename the user (it also sets a new password)
		queue(dir, "1b.xml", "update", uid, uid + "r");
		new UserImportCronTaskFactory().runCronJob(sc, "UserImport", params);
		assertEquals(0, dir.list().length);
		// The same id under the new name proves the update renamed the existing user instead of
		// creating another one.
		assertEquals(user.getId(), sc.getUserByName(uid + "r").getId());
		// Later steps must address the user by its renamed uid.
		uid = uid + "r";

		// a delete renames and locks the user
		queue(dir, "2.xml", "delete", uid);
		new UserImportCronTaskFactory().runCronJob(sc, "UserImport", params);
		assertNull(sc.getUserByName(uid));
		// The deleted name is uid, then "_deleted_", then the user id; for example uid "imp5r"
		// with id 42 becomes "imp5r_deleted_42".
		DirectoryUserObjectClientBean deleted = sc.getUserByName(uid + "_deleted_" + user.getId());
		assertTrue(deleted.isLocked());

		// a broken file stops the import and stays in the queue
		Files.write(new File(dir, "3.xml").toPath(), "<User>".getBytes(StandardCharsets.UTF_8));
		new File(dir, "3.xml").setLastModified(System.currentTimeMillis() - 10000);
		assertFalse(runs(sc, params));
		assertEquals(1, dir.list().length);
	}

	// A folder behavior whose check of a new item runs at commit and refuses it while refuse is set.
	public static class RefuseAtCommit extends BaseBehavior {
		/**
		 * Static because the test never holds the behavior instance and only registers the class
		 * name; volatile so a change is seen by whichever thread invokes the behavior.
		 */
		static volatile boolean refuse;

		/**
		 * When refuse is set, this registers a before-commit action that throws, so the whole
		 * surrounding transaction fails at commit instead of at the association itself.
		 */
		public void afterAssociateRight(RelationObjectClientBean relation, GlobalObjectClientBean other) throws Exception {
			if (refuse) {
				Transaction.beforeCommit(() -> {
					throw new Exception("refused at commit");
				});
			}
		}
	}

	@Test
	public void fileStaysQueuedWhenTheCommitFails(@TempDir File dir) throws Exception {
		SessionController sc = RoiTestInstall.connect();
		String name = "refuse" + System.nanoTime();
		// Registers a behavior under a unique name that points at RefuseAtCommit; the commit makes
		// the entry visible before the folder refers to it.
		try (MetaDbUtil mdb = new MetaDbUtil(sc, "MAIN_MODULE_MANAGEMENT/roi/control/behavior")) {
			mdb.setString(name + "/Class", RefuseAtCommit.class.getName());
			mdb.commit();
		}
		// Creates the folder that UserPath=name sends imported users to and attaches the behavior,
		// so placing the new user there triggers it.
		new RoiFileSystem(sc).createFullpath("/valdator/roi/Administration/User/" + name).setBehaviorName(name);
		String uid = "impc" + System.currentTimeMillis();
		Hashtable<String, String> params = new Hashtable<>();
		params.put("QueuePath", dir.getAbsolutePath());
		params.put("UserPath", name);
		queue(dir, "1.xml", "create", uid);

		// The flag is reset in finally even if the assertion fails, so the retry below and other
		// tests are not refused.
		RefuseAtCommit.refuse = true;
		try {
			assertFalse(runs(sc, params));
		} finally {
			RefuseAtCommit.refuse = false;
		}
		// Both the new user and the file removal were rolled back.
		assertNull(sc.getUserByName(uid));
		assertEquals(1, dir.list().length);

		// the next run imports the change that was rolled back
		new UserImportCronTaskFactory().runCronJob(sc, "UserImport", params);
		assertNotNull(sc.getUserByName(uid));
		assertEquals(0, dir.list().length);
	}

	/**
	 * Turns a run into true on normal return and false on any exception, so a test can assert
	 * failure and then keep checking the queue and users.
	 */
	private static boolean runs(SessionController sc, Hashtable<String, String> params) {
		try {
			new UserImportCronTaskFactory().runCronJob(sc, "UserImport", params);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
