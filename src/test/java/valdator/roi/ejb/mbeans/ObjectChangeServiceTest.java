/*
 * Changes the description of a newly created folder, then polls the static
 * ObjectChangeInfo.changeInfos list every 100 ms for up to 60 seconds until it holds an
 * updateObjectListener entry with that folder's id.
 */
package valdator.roi.ejb.mbeans;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import valdator.commons.utils.ObjectChangeInfo;
import valdator.roi.RoiTestInstall;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.common.SessionController;

// Object-change feed - a change to an object reaches ObjectChangeInfo through the service's JMS topics.
class ObjectChangeServiceTest {

	@Test
	void anUpdateIsRecordedInTheChangeFeed() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		FolderObjectClientBean folder = sc.getRootFolder().createPath("objchange-" + System.nanoTime());
		folder.setDescription("changed");
		long until = System.currentTimeMillis() + 60000;
		while (!recorded(folder.getId(), "updateObjectListener") && System.currentTimeMillis() < until) {
			Thread.sleep(100);
		}
		assertTrue(recorded(folder.getId(), "updateObjectListener"));
	}

	/**
	 * Linear scan over the shared list: returns true on the first entry that matches both the id
	 * and the event type, and false for an empty list or no match.
	 */
	private static boolean recorded(long id, String eventType) {
		for (ObjectChangeInfo info : ObjectChangeInfo.changeInfos) {
			if (info.id == id && eventType.equals(info.eventType)) {
				return true;
			}
		}
		return false;
	}
}
