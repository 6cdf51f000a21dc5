package valdator.roi.contenthash.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import valdator.roi.RoiTestInstall;
import valdator.roi.ejb.client.beans.ContentHashObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.mbeans.ContentHashService;
import valdator.roi.metadb.util.MetaDbUtil;

// Uploads are queued in ContentHashQueue, the ContentHashService MBean hashes them, and duplicates are found by hash.
public class ContentHashUtilsTest {

	@Test
	public void duplicatesAreFoundByHash() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		// Hashing runs only while Active is true; the finally block switches it off again.
		setActive(sc, true);
		try {
			// nanoTime in the content makes its hash unique, so only this test's objects share it.
			byte[] content = ("duplicate " + System.nanoTime()).getBytes(StandardCharsets.UTF_8);
			FileObjectClientBean a = FileObjectClientBean.createFile(sc, "hashA-" + System.nanoTime() + ".txt", sc.getRootFolder(), new ByteArrayInputStream(content));
			FileObjectClientBean b = FileObjectClientBean.createFile(sc, "hashB-" + System.nanoTime() + ".txt", sc.getRootFolder(), new ByteArrayInputStream(content));
			FileObjectClientBean other = FileObjectClientBean.createFile(sc, "hashC-" + System.nanoTime() + ".txt", sc.getRootFolder(),
					new ByteArrayInputStream(("other " + System.nanoTime()).getBytes(StandardCharsets.UTF_8)));

			// the service thread polls its queue every 10 seconds
			long until = System.currentTimeMillis() + 60000;
			while (!(ContentHashUtils.hasValidHash(sc, a, "MD5") && ContentHashUtils.hasValidHash(sc, b, "MD5") && ContentHashUtils.hasValidHash(sc, other, "MD5"))
					&& System.currentTimeMillis() < until)
				Thread.sleep(500);

			// The expected MD5 as 32 lowercase hex digits: signum 1 keeps the BigInteger positive
			// and %032x restores leading zeros.
			String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(content)));
			Collection<ContentHashObjectClientBean> hashes = ContentHashUtils.getHashes(sc, a, "MD5");
			assertEquals(1, hashes.size());
			assertEquals(md5, hashes.iterator().next().getHash());
			assertTrue(ContentHashUtils.hasValidHash(sc, other, "MD5"));

			// the content extractor's text objects of the same bytes may be found as well
			Set<Long> ids = new HashSet<>();
			for (ContentInterface ci : ContentHashUtils.getObjectsByHash(sc, "MD5", md5))
				ids.add(ci.getId());
			// containsAll rather than equality, because other objects of the same bytes may be
			// listed too.
			assertTrue(ids.containsAll(Set.of(a.getId(), b.getId())), ids.toString());
			assertFalse(ids.contains(other.getId()), ids.toString());

			// a changed content is no longer a duplicate of what it held before
			a.setContent(new ByteArrayInputStream(("changed " + System.nanoTime()).getBytes(StandardCharsets.UTF_8)));
			until = System.currentTimeMillis() + 60000;
			// A changed content is hashed again; waits until the old hash no longer lists a.
			while (ContentHashUtils.getObjectsByHash(sc, "MD5", md5).stream().anyMatch(ci -> ci.getId().equals(a.getId()))
					&& System.currentTimeMillis() < until)
				Thread.sleep(500);
			assertFalse(ContentHashUtils.getObjectsByHash(sc, "MD5", md5).stream().anyMatch(ci -> ci.getId().equals(a.getId())));

			// deleted while its hash is stale (switched off, so the service doesn't rehash it meanwhile):
			// no hash is left pointing at the deleted object
			setActive(sc, false);
			// a hash run of b that began before (its creation is queued again once its text is extracted) ends first
			until = System.currentTimeMillis() + 60000;
			// Waits until b is neither being hashed nor queued, so no run finishes after the
			// delete.
			while ((ContentHashService.isWorking(b.getId()) || ContentHashUtils.getQueuedEntries(sc).stream().anyMatch(ci -> ci.getId().equals(b.getId())))
					&& System.currentTimeMillis() < until)
				Thread.sleep(500);
			b.setContent(new ByteArrayInputStream(("changed " + System.nanoTime()).getBytes(StandardCharsets.UTF_8)));
			b.delete();
			// The delete alone must drop b from the hash, since the service is switched off.
			assertFalse(ContentHashUtils.getObjectsByHash(sc, "MD5", md5).stream().anyMatch(ci -> ci.getId().equals(b.getId())));
		} finally {
			setActive(sc, false);
			sc.disconnect();
		}
	}

	/**
	 * Writes the overall switch and the MD5 handler entry; MD5/Active stays true, only the overall
	 * switch changes.
	 */
	private static void setActive(SessionController sc, boolean active) {
		try (MetaDbUtil mdb = new MetaDbUtil(sc, ContentHashUtils.METADB_BASE_KEY)) {
			mdb.setBoolean("Active", active);
			mdb.setBoolean("MD5/Active", true);
			mdb.setString("MD5/Class", "valdator.roi.contenthash.handler.MD5ContentHashHandler");
			mdb.setString("MD5/Ident", "MD5");
			mdb.commit();
		}
	}
}
