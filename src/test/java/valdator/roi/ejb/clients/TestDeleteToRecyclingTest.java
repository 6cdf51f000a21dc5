/*
 * Exercises deletion against a connected test install: a folder moved to the recycle bin drops off
 * its path but shows in both the user's and the global deleted-object lists until a second delete
 * purges it. The command-line run is checked through its standard-error log, and a DeleteHandler
 * registered in MetaDb that returns false must leave the folder in place. Each test builds a path
 * made unique by System.nanoTime and wraps its changes in a RoiTransactionHandler begin/end pair
 * before asserting.
 */
package valdator.roi.ejb.clients;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import valdator.roi.RoiTestInstall;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.interfaces.remote.SuperObjectEntityRemote;
import valdator.roi.interfaces.beanhandling.BeanHandler;
import valdator.roi.interfaces.beanhandling.HandlerAction;
import valdator.roi.metadb.util.MetaDbUtil;

// Delete to the recycle bin, list the deleted objects, purge them (as CLI TestDeleteToRecycling does).
public class TestDeleteToRecyclingTest {

	@Test
	public void deletedFolderGoesToTheRecycleBinAndIsPurged() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		String path = "/Home/roi/recycle" + System.nanoTime();
		RoiTransactionHandler rth = new RoiTransactionHandler();
		rth.begin();
		FolderObjectClientBean f = new RoiFileSystem(sc).createFullpath(path);
		GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition)f.getNewDefinition(sc);
		def.setSystemOption("parentFolderOfDeleteObject", sc.findGlobalObjectByPath("/Home/roi").getId());
		f.deleteToRecycling(def);
		rth.end();

		// After the commit the path no longer resolves, yet the id is still listed as deleted, so
		// the object was moved rather than removed.
		assertNull(sc.findGlobalObjectByPath(path));
		assertTrue(contains(sc.getMyDeletedObjects(), f.getId()));
		assertTrue(contains(sc.getAllDeletedObjects(), f.getId()));

		rth = new RoiTransactionHandler();
		rth.begin();
		// A second delete on the already recycled bean purges it, which is why it must then be
		// missing from getAllDeletedObjects.
		f.delete();
		rth.end();
		assertFalse(contains(sc.getAllDeletedObjects(), f.getId()));
	}

	@Test
	public void cliRecyclesTheSystemAndTheGuestFolder() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Standard error is swapped for an autoflushing in-memory stream so the CLI's log lines
		// land in out; the finally restores the real stream even if construction throws.
		System.setErr(new PrintStream(out, true));
		try {
			// Constructing the CLI runs its whole routine, since the log must already contain
			// "Finished" once the constructor returns.
			new TestDeleteToRecycling();
		} finally {
			System.setErr(err);
		}
		String log = out.toString();
		assertTrue(log.contains("My GUEST deleteToRecycling : GuestTestDeleteToRecycling"));
		assertTrue(log.contains("My All deleteToRecycling : RoiTestDeleteToRecycling"));
		assertTrue(log.contains("Finished"));
		assertNull(sc.findGlobalObjectByPath("/RoiTestDeleteToRecycling"));
	}

	@Test
	public void deleteHandlerCanVetoTheDelete() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		String path = "/Home/roi/veto" + System.nanoTime();
		RoiTransactionHandler rth = new RoiTransactionHandler();
		rth.begin();
		FolderObjectClientBean f = new RoiFileSystem(sc).createFullpath(path);
		rth.end();
		// Registers Veto by class name as the DeleteHandler and commits, so the following delete
		// consults it.
		MetaDbUtil mdb = new MetaDbUtil(sc, "MAIN_MODULE_MANAGEMENT/roi/control/handlers");
		mdb.setString("DeleteHandler", Veto.class.getName());
		mdb.commit();
		try {
			rth = new RoiTransactionHandler();
			rth.begin();
			f.delete();
			rth.end();
		} finally {
			// Clearing the handler in finally keeps later deletes from being vetoed even when the
			// delete above throws.
			mdb.setString("DeleteHandler", "");
			mdb.commit();
			mdb.close();
		}
		// The path still resolves to the same id, so the false return blocked the delete, and
		// Veto.action shows the handler saw DELETE.
		assertEquals(f.getId(), sc.findGlobalObjectByPath(path).getId());
		assertEquals(HandlerAction.DELETE, Veto.action);
	}

	/**
	 * Registered only by class name, so the test never holds the instance; action is therefore
	 * static to be readable afterwards.
	 */
	public static class Veto implements BeanHandler {
		static HandlerAction action;

		public boolean executeHandler(SessionController sessionController, SuperObjectClientBean clientBean, SuperObjectClientBeanDefinition beanDefinition,
				SuperObjectEntityRemote entityBean, HandlerAction handlerAction) {
			action = handlerAction;
			return false;
		}
	}

	/**
	 * A null array gives false, null elements are skipped, and ids are compared with equals so
	 * boxed Long values match by value.
	 */
	private static boolean contains(GlobalObjectClientBean[] objects, Long id) {
		return objects != null && Arrays.stream(objects).anyMatch(o -> o != null && o.getId().equals(id));
	}
}
