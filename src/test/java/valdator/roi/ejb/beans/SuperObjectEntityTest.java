/*
 * Three tests. The first changes a description inside a transaction, aborts it, and expects the
 * earlier value back. The second changes the row with plain SQL on a separate connection and
 * expects the next fetch to return the new value. The third passes system credentials, a target
 * path and a temp directory to TestImportFileStructure and checks that the imported file exists.
 */
package valdator.roi.ejb.beans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.jupiter.api.Test;

import valdator.roi.RoiTestInstall;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.clients.TestImportFileStructure;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;

// The object entities as the container runs them: each transaction loads an object's state anew.
class SuperObjectEntityTest {

	@Test
	void anAbortedUpdateIsGone() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		FolderObjectClientBean folder = sc.getRootFolder().createPath("entity-abort-" + System.nanoTime());
		// Set outside the transaction, so "kept" is stored before begin().
		folder.setDescription("kept");
		RoiTransactionHandler rth = new RoiTransactionHandler();
		rth.begin();
		sc.getGlobalObjectById(folder.getId()).setDescription("aborted");
		// Inside the open transaction the change can already be read back.
		assertEquals("aborted", sc.getGlobalObjectById(folder.getId()).getDescription());
		rth.abort();
		assertEquals("kept", sc.getGlobalObjectById(folder.getId()).getDescription());
	}

	@Test
	void anotherProgramsWriteIsSeen() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		FolderObjectClientBean folder = sc.getRootFolder().createPath("entity-write-" + System.nanoTime());
		folder.setDescription("before");
		assertEquals("before", sc.getGlobalObjectById(folder.getId()).getDescription());
		// as another program writes it, on its own connection
		try (Connection c = new ConnectionUtils().getConnection();
				PreparedStatement ps = c.prepareStatement("update GLOBALOBJECT set DESCRIPTION=? where ID=?")) {
			ps.setString(1, "after");
			ps.setLong(2, folder.getId());
			// Exactly one row changes, which confirms the ID matched the folder.
			assertEquals(1, ps.executeUpdate());
		}
		// The fetch must return "after", so an earlier loaded "before" is not reused.
		assertEquals("after", sc.getGlobalObjectById(folder.getId()).getDescription());
	}

	// TestImportFileStructure serializes its session (with the beans' proxies), then imports a directory.
	@Test
	void aDirectoryIsImportedBySerializedSession() throws Exception {
		File dir = Files.createTempDirectory("import").toFile();
		Files.writeString(new File(dir, "a.txt").toPath(), "imported");
		String target = "/import-" + System.nanoTime();
		RoiProperties rp = new RoiProperties();
		RoiTestInstall.connect();
		// The constructor does the whole import; its arguments are user, password, target path and
		// directory, in that order.
		new TestImportFileStructure(new String[] { rp.getRoiSystemUser(), rp.getRoiSystemPassword(), target, dir.getPath() });
		// A new session is opened for the lookup, after the import has run.
		assertNotNull(RoiTestInstall.connect().findGlobalObjectByPath(target + "/a.txt"));
	}
}
