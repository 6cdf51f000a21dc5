/*
 * Each test creates groups in a transaction and waits until the name search finds the group and
 * the three index queue tables hold nothing for it. It then removes the group from the index
 * directly, so that only a later event can bring it back. A membership change is committed next:
 * either a plain addMember, or a relation that closes a cycle, made with CheckForCycle off.
 * waitFor then polls the search until the group reappears. The cycle test undoes the back relation
 * in a finally block, so the cycle does not outlive the test.
 */
package valdator.roi.workers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import org.junit.jupiter.api.Test;

import valdator.roi.RoiTestInstall;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.GroupMemberRelationObjectClientBeanDefinition;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.searchengine.IndexHandlerInterface;
import valdator.roi.searchengine.IndexHelper;

// A new group membership queues the member in the ReindexWorker, which sends the update event that re-indexes it, also when it closes a membership cycle.
public class ReindexWorkerTest {

	@Test
	public void newMemberIsReindexed() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		String word = "rw" + System.nanoTime();
		DirectoryGroupObjectClientBean group, member;
		try (Transaction t = new Transaction()) {
			group = group(sc, word + "g");
			// The group's name gets a "g" suffix, and the assertions expect the name query to
			// match the member alone.
			member = group(sc, word);
			t.commit();
		}
		String query = "name:" + word;
		assertEquals(List.of(member.getId().toString()), waitFor(sc, query, true));
		// Without this wait, a still-pending job could put the member back into the index, and the
		// test would pass without the worker.
		waitForIndexWork(member);

		try (IndexHandlerInterface ih = IndexHelper.getIndexHandlerDefault()) {
			ih.deleteByUuid(List.of(member.getUUID()));
		}
		// An immediate empty result confirms the deletion took effect before the membership
		// change.
		assertTrue(sc.search(query, 10).isEmpty());

		try (Transaction t = new Transaction()) {
			group.addMember(member);
			t.commit();
		}
		assertEquals(List.of(member.getId().toString()), waitFor(sc, query, true));
		sc.disconnect();
	}

	@Test
	public void groupClosingAMembershipCycleIsReindexed() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		String word = "rc" + System.nanoTime();
		DirectoryGroupObjectClientBean outer, inner;
		try (Transaction t = new Transaction()) {
			outer = group(sc, word);
			inner = group(sc, word + "i");
			outer.addMember(inner);
			t.commit();
		}
		String query = "name:" + word;
		assertEquals(List.of(outer.getId().toString()), waitFor(sc, query, true));
		waitForIndexWork(outer);

		try (IndexHandlerInterface ih = IndexHelper.getIndexHandlerDefault()) {
			ih.deleteByUuid(List.of(outer.getUUID()));
		}
		assertTrue(sc.search(query, 10).isEmpty());

		// the outer group nested in its own subgroup, made with the cycle check switched off
		try (Transaction t = new Transaction()) {
			GroupMemberRelationObjectClientBeanDefinition rel = new GroupMemberRelationObjectClientBeanDefinition(sc);
			rel.setSystemOption("CheckForCycle", "false");
			// This makes outer a member of inner while inner is already a member of outer, giving
			// the cycle outer, inner, outer.
			inner.addRelationship(outer, rel);
			t.commit();
		}
		try {
			assertEquals(List.of(outer.getId().toString()), waitFor(sc, query, true));
		} finally {
			try (Transaction t = new Transaction()) {
				inner.removeMember(outer);
				t.commit();
			}
		}
		sc.disconnect();
	}

	/**
	 * Callers invoke this inside an open Transaction and commit it themselves.
	 */
	private static DirectoryGroupObjectClientBean group(SessionController sc, String name) throws Exception {
		DirectoryGroupObjectClientBeanDefinition def = new DirectoryGroupObjectClientBeanDefinition(sc);
		def.setName(name);
		return (DirectoryGroupObjectClientBean) sc.createGlobalObject(def);
	}

	// the member's own index work (its creation, the content extractor's text object and update event) is done,
	// so that nothing but the worker puts it back into the index
	private static void waitForIndexWork(DirectoryGroupObjectClientBean member) throws Exception {
		// On timeout the loop just ends without failing, and the test carries on.
		long until = System.currentTimeMillis() + 60000;
		// It keeps waiting while the document text object is still missing or either id is still
		// queued.
		while (System.currentTimeMillis() < until && (member.getDocumentText() == null || queued(member.getId(), member.getDocumentText().getId()) > 0))
			Thread.sleep(500);
	}

	private static long queued(long id, long textId) throws Exception {
		// The three scalar subqueries each count rows for the object id and its text id, and their
		// sum comes back as one row.
		try (Connection conn = new ConnectionUtils().getConnection();
				PreparedStatement ps = conn.prepareStatement("select (select count(*) from totextindex where ID in (?, ?)) + (select count(*) from totextindex1 where ID in (?, ?))"
						+ " + (select count(*) from totextindex2 where ID in (?, ?))")) {
			// i takes the values 1, 3 and 5, filling the parameter pairs 1 and 2, 3 and 4, and 5
			// and 6 with id and textId.
			for (int i = 1; i <= 6; i += 2) {
				ps.setLong(i, id);
				ps.setLong(i + 1, textId);
			}
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				return rs.getLong(1);
			}
		}
	}

	// the worker and the index service poll their queues
	private static List<String> waitFor(SessionController sc, String query, boolean found) throws Exception {
		List<String> hits = List.of();
		long until = System.currentTimeMillis() + 45000;
		// With found true, it loops while there are no hits. With found false, it loops while
		// there are hits. After 45 seconds it returns the last result, and the caller's assertion
		// reports the failure.
		while (hits.isEmpty() == found && System.currentTimeMillis() < until) {
			Thread.sleep(500);
			hits = sc.search(query, 10);
		}
		return hits;
	}
}
