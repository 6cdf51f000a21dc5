/*
 * The first test creates three folders in one transaction: one that expired a minute ago, one that
 * also expired but carries SYSTEMFLAG_NOTDELETE, and one that expires an hour from now. It runs
 * the cron factory directly and expects that only the plain expired folder is gone. The second
 * test stores the parameters of a time-phased action in the MetaDb, applies
 * SetExpirationDateAction to a folder holding one new file, and checks that the file gets a past
 * date while the folder keeps 0. The cron run then removes the file and leaves the folder.
 */
package valdator.roi.cron;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.Hashtable;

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
import valdator.roi.statistic.timephasedactions.TimePhasedActionStatistic;
import valdator.roi.timephasedaction.actions.SetExpirationDateAction;

// The cron task deletes expired objects through ExpirationDateService.run, but not those flagged not-delete; SetExpirationDateAction sets the dates.
public class ExpirationDateCronTaskFactoryTest {

	@Test
	public void expiredObjectsAreDeleted() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		String base = "/Home/roi/expire" + System.nanoTime();
		RoiFileSystem rfs = new RoiFileSystem(sc);
		RoiTransactionHandler rth = new RoiTransactionHandler();
		// Everything up to end() is committed together, so the cron run sees all three dates.
		rth.begin();
		FolderObjectClientBean expired = rfs.createFullpath(base + "/expired");
		FolderObjectClientBean kept = rfs.createFullpath(base + "/kept");
		FolderObjectClientBean future = rfs.createFullpath(base + "/future");
		expired.setExpirationDate(new Date(System.currentTimeMillis() - 60000));
		kept.setExpirationDate(new Date(System.currentTimeMillis() - 60000));
		// The OR keeps the folder's existing system flags and only adds NOTDELETE.
		kept.setSystemFlags(kept.getSystemFlags() | GlobalObjectClientBean.SYSTEMFLAG_NOTDELETE);
		future.setExpirationDate(new Date(System.currentTimeMillis() + 3600000));
		rth.end();

		new ExpirationDateCronTaskFactory().runCronJob(sc, "ExpirationDate", new Hashtable());

		assertNull(sc.findGlobalObjectByPath(base + "/expired"));
		// Checking by id as well as by path shows the object itself is deleted, not just unlinked
		// from its folder.
		assertFalse(sc.existGlobalObjectById(expired.getId()));
		assertNotNull(sc.findGlobalObjectByPath(base + "/kept"));
		assertNotNull(sc.findGlobalObjectByPath(base + "/future"));
	}

	@Test
	public void setExpirationDateActionMarksFolderItemsForTheCron() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		String action = "expire" + System.nanoTime();
		// The action name at the end of this key is the one passed to invoke below, which is how
		// the action finds these parameters.
		MetaDbUtil mdb = new MetaDbUtil(sc, "MAIN_MODULE_MANAGEMENT/timephasedaction/control/" + action + "/Parameters");
		// An offset of -1 in unit "d" must give a date before now, as the assertion after the
		// transaction requires.
		mdb.setString("TimeOffset", "-1");
		mdb.setString("TimeOffsetUnit", "d");
		// Limiting the action to the FileObject class is why the folder's own date stays at 0.
		mdb.setString("SetToClassNames", FileObjectClientBean.CLASS_NAME);
		mdb.commit();
		mdb.close();
		RoiTransactionHandler rth = new RoiTransactionHandler();
		rth.begin();
		FolderObjectClientBean folder = new RoiFileSystem(sc).createFullpath("/Home/roi/" + action);
		FileObjectClientBeanDefinition def = new FileObjectClientBeanDefinition(sc);
		def.setName("old.txt");
		FileObjectClientBean file = (FileObjectClientBean)sc.createGlobalObject(def);
		// The file is created without a parent and is then added to the folder that the action
		// walks.
		folder.addItem(file);
		new SetExpirationDateAction().invoke(TimePhasedActionStatistic.getInstance(), sc, folder, action);
		rth.end();

		// The file is fetched again by id, so the date read is the one the action stored.
		long expires = sc.getGlobalObjectById(file.getId()).getExpirationDate().getTime();
		assertTrue(expires > 0 && expires < System.currentTimeMillis());
		assertEquals(0, folder.getExpirationDate().getTime());
		new ExpirationDateCronTaskFactory().runCronJob(sc, "ExpirationDate", new Hashtable());
		assertNull(sc.findGlobalObjectByPath("/Home/roi/" + action + "/old.txt"));
		assertNotNull(sc.findGlobalObjectByPath("/Home/roi/" + action));
	}
}
