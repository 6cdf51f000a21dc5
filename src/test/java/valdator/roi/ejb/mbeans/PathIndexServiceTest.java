package valdator.roi.ejb.mbeans;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import valdator.roi.RoiTestInstall;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.Transaction;

// Moving a folder queues it in topathindex; the PathIndexService walks its subtree so the sub folder is re-indexed under the new path.
public class PathIndexServiceTest {

	@Test
	public void movedSubtreeIsReindexedUnderItsNewPath() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		FolderObjectClientBean source, target, moved, sub;
		// All four folders are committed together in one transaction.
		try (Transaction t = new Transaction()) {
			source = folder(sc, "source", sc.getRootFolder());
			target = folder(sc, "target", sc.getRootFolder());
			moved = folder(sc, "moved", source);
			sub = folder(sc, "sub", moved);
			t.commit();
		}
		// inpath matches any ancestor, because sub lies two levels below source.
		assertEquals(List.of(sub.getId().toString()), waitFor(sc, "inpath:" + source.getId() + " AND name:sub"));

		try (Transaction t = new Transaction()) {
			// Adding and removing share one transaction, so the move commits as a single change.
			target.addItem(moved);
			source.removeItem(moved);
			t.commit();
		}
		// the sub folder's own relation is unchanged: only the path walk re-indexes it
		assertEquals(List.of(sub.getId().toString()), waitFor(sc, "inpath:" + target.getId() + " AND name:sub"));
		sc.disconnect();
	}

	private static FolderObjectClientBean folder(SessionController sc, String name, FolderObjectClientBean parent) throws Exception {
		FolderObjectClientBeanDefinition def = new FolderObjectClientBeanDefinition(sc);
		def.setName(name);
		def.setAddToFolderOption(parent);
		return (FolderObjectClientBean) sc.createGlobalObject(def);
	}

	// the index and path services poll their queues every 10 seconds
	private static List<String> waitFor(SessionController sc, String query) throws Exception {
		List<String> hits = List.of();
		// The 45-second limit covers several of the services' 10-second polls.
		long until = System.currentTimeMillis() + 45000;
		while (hits.isEmpty() && System.currentTimeMillis() < until) {
			// The sleep comes first, so a search is only issued after the services have had time
			// to poll.
			Thread.sleep(500);
			hits = sc.search(query, 10);
		}
		return hits;
	}
}
