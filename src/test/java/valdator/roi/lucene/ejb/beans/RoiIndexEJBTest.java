package valdator.roi.lucene.ejb.beans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import valdator.roi.RoiTestInstall;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.extendedsearch.ExtendedSearchFolderImpl;
import valdator.roi.extendedsearch.ExtendedSearchUtils;

// A new object is queued in totextindex, the TextIndexService indexes it through RoiIndexEJB.buildIndex, and the searches (plain, extended) find it.
public class RoiIndexEJBTest {

	@Test
	public void newObjectIsIndexedAndFound() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		String word = "zq" + System.nanoTime();
		FolderObjectClientBeanDefinition def = new FolderObjectClientBeanDefinition(sc);
		def.setName("Indexed " + word);
		def.setDescription("indexed folder");
		def.setAddToFolderOption(sc.getRootFolder());
		FolderObjectClientBean folder;
		// the index queue is written when the transaction commits
		try (Transaction t = new Transaction()) {
			folder = (FolderObjectClientBean) sc.createGlobalObject(def);
			t.commit();
		}

		// the service thread polls its queue every 10 seconds
		List<String> hits = List.of();
		long until = System.currentTimeMillis() + 40000;
		while (hits.isEmpty() && System.currentTimeMillis() < until) {
			Thread.sleep(500);
			hits = sc.search("name:" + word, 10);
		}
		assertEquals(List.of(folder.getId().toString()), hits);

		Vector found = sc.indexSearch(word + " AND description:\"indexed folder\"", 10);
		assertEquals(1, found.size());
		assertTrue(sc.search(word + " NOT description:indexed", 10).isEmpty());

		// the query of the extended folder search
		Hashtable<String, String> fields = new Hashtable<>();
		fields.put("folder_name", word);
		String query = new ExtendedSearchUtils().makeQuery(new String[] { ExtendedSearchFolderImpl.class.getName() }, fields, sc);
		assertEquals(List.of(folder.getId().toString()), sc.search(query, 10));
		sc.disconnect();
	}

	// The TextIndexService switches the index on each pass: while a search runs, new searches are stopped until it ends, and start again once the switch is over.
	@Test
	public void theIndexSwitchStopsNewSearchesWhileOneRuns() throws Exception {
		RoiTestInstall.connect().disconnect();
		// a search takes its slot as RoiIndexEJB does, only while searching is not stopped
		boolean running = false;
		while (!running) {
			synchronized (RoiIndexSyncBean.syncer) {
				if (!RoiIndexSyncBean.getStopSearch()) {
					RoiIndexSyncBean.addSearchCounter();
					running = true;
				}
			}
		}
		boolean stopped = false;
		try {
			// the service thread passes every 10 seconds
			long until = System.currentTimeMillis() + 40000;
			while (!stopped && System.currentTimeMillis() < until) {
				Thread.sleep(100);
				synchronized (RoiIndexSyncBean.syncer) {
					stopped = RoiIndexSyncBean.getStopSearch();
				}
			}
		} finally {
			synchronized (RoiIndexSyncBean.syncer) {
				RoiIndexSyncBean.removeSearchCounter();
			}
		}
		assertTrue(stopped);

		long until = System.currentTimeMillis() + 40000;
		while (stopped && System.currentTimeMillis() < until) {
			Thread.sleep(100);
			synchronized (RoiIndexSyncBean.syncer) {
				stopped = RoiIndexSyncBean.getStopSearch();
			}
		}
		assertFalse(stopped);
	}

	@Test
	public void aSearchWithAnUnconfiguredSearchHandlerFails() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		assertTimeoutPreemptively(Duration.ofSeconds(60),
				() -> assertThrows(Exception.class, () -> sc.search("${SEARCHHANDLER:nosuchhandler;[name=value]}", 10)));
		sc.disconnect();
	}
}
