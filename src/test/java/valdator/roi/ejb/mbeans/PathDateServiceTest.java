/*
 * Tests check the path-date service and queue entries written at commit. The first switches the
 * service on through metadb, adds a file to a new folder and polls until the folder's relation
 * carries a sub-change date. It switches the service off again in finally. The second checks that
 * a queue entry too long for its column makes the transaction end fail and that the entry's
 * callback does not run.
 */
package valdator.roi.ejb.mbeans;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

import valdator.roi.RoiTestInstall;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FolderRelationObjectClientBean;
import valdator.roi.ejb.common.GenericMultiQueueHelper;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.metadb.util.MetaDbUtil;

// Folder sub-change dates - adding a file stamps the sub-change date on the folder's relation.
class PathDateServiceTest {

	@Test
	void addingAnItemStampsTheParentRelation() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		try (MetaDbUtil mdu = new MetaDbUtil(sc, "MAIN_MODULE_MANAGEMENT/roi/control/pathdate")) {
			// The switch is committed before the file is added, so the add can be stamped once the
			// cache picks the switch up.
			mdu.setBoolean("Active", true);
			mdu.commit();
		}
		try {
			FolderObjectClientBean folder = sc.getRootFolder().createPath("pathdate-" + System.nanoTime());
			// The file is empty because only the act of adding it matters.
			FileObjectClientBean.createFile(sc, "item.txt", folder, new ByteArrayInputStream(new byte[0]));

			// the service reads its switch through MetaDbSuperCache, which picks up changes within 30 seconds
			long until = System.currentTimeMillis() + 45000;
			while (subChangeDate(sc, folder.getId()) == null && System.currentTimeMillis() < until) {
				Thread.sleep(250);
			}
			assertNotNull(subChangeDate(sc, folder.getId()));
		} finally {
			try (MetaDbUtil mdu = new MetaDbUtil(sc, "MAIN_MODULE_MANAGEMENT/roi/control/pathdate")) {
				mdu.setBoolean("Active", false);
				mdu.commit();
			}
		}
	}

	@Test
	void queueEntryThatCannotBeWrittenFailsTheCommit() throws Exception {
		RoiTestInstall.connect();
		boolean[] called = { false };
		try (RoiTransactionHandler rth = new RoiTransactionHandler()) {
			rth.begin();
			// the ident is longer than its column, so the insert at commit is refused
			new GenericMultiQueueHelper().createQueueEntry(1L, "x".repeat(300), null, () -> called[0] = true);
			assertThrows(Exception.class, rth::end);
		}
		// The callback did not run because the commit failed.
		assertFalse(called[0]);
	}

	/**
	 * Returns the sub-change date of the folder's first leftward FolderRelation, which stays null
	 * until the service stamps it.
	 */
	private static java.util.Date subChangeDate(SessionController sc, Long folderId) throws Exception {
		return ((FolderRelationObjectClientBean) sc.getGlobalObjectById(folderId)
				.getLeftwardRelations(FolderRelationObjectClientBean.CLASS_NAME)[0]).getSubChangeDate();
	}
}
