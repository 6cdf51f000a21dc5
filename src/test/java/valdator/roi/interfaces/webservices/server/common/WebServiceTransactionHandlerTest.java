/*
 * Tests the web-service transaction lifecycle as a client sees it: begin returns an id, work
 * requests carry that id, and abort, end or an idle timeout decide what remains. The three helpers
 * at the bottom wrap the Ws* client classes. begin sets the timeout, createFolder makes a folder
 * under "/" and fails on any error key, and idOf looks a path up either inside a transaction or
 * outside one (tx null). The last four tests work below the web-service layer: on
 * RoiTransactionHandler, on the server-side handler directly, and on the handshake between that
 * handler and a WebServiceCallerThread, where a request or a wake-up must not be lost.
 */
package valdator.roi.interfaces.webservices.server.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;

import org.junit.jupiter.api.Test;

import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.beans.parsexml.ParseXMLResponseBean;
import valdator.roi.interfaces.webservices.client.beans.system.BeginTransactionRequestBean;
import valdator.roi.interfaces.webservices.client.beans.system.EndTransactionRequestBean;
import valdator.roi.interfaces.webservices.client.common.WebServiceErrorKeys;
import valdator.roi.interfaces.webservices.client.utils.filing.WsCreateFolder;
import valdator.roi.interfaces.webservices.client.utils.filing.WsGetIdFromFullPath;
import valdator.roi.interfaces.webservices.client.utils.system.WsAbortTransaction;
import valdator.roi.interfaces.webservices.client.utils.system.WsBeginTransaction;
import valdator.roi.interfaces.webservices.client.utils.system.WsEndTransaction;
import valdator.roi.interfaces.webservices.server.WsTestServer;

// Web-service transactions (WsBeginTransaction/WsEndTransaction/WsAbortTransaction → WebServiceTransactionHandler).
public class WebServiceTransactionHandlerTest {

	@Test
	public void abortRollsBackAndEndCommits() throws Exception {
		LoginResponseBean lrb = WsTestServer.login();
		String url = WsTestServer.url();
		// The millisecond suffix keeps the root folder name distinct between runs. Both halves of
		// this test create the same name, so the second create also shows that the abort left
		// nothing in place.
		String name = "wsTx" + System.currentTimeMillis();

		String tx = begin(lrb, url);
		createFolder(lrb, url, tx, name);
		assertNotNull(idOf(lrb, url, tx, name), "visible inside its transaction");
		assertNull(new WsAbortTransaction(lrb, url, tx).doWs().getErrorKey());
		assertNull(idOf(lrb, url, null, name), "gone after abort");
		// the aborted transaction is no longer known
		assertEquals(WebServiceErrorKeys.TRANSACTION_INVALID, new WsEndTransaction(lrb, url, tx).doWs().getErrorKey());

		// A fresh transaction creates the same name again. This time it is ended, not aborted.
		tx = begin(lrb, url);
		createFolder(lrb, url, tx, name);
		assertNull(new WsEndTransaction(lrb, url, tx).doWs().getErrorKey());
		assertNotNull(idOf(lrb, url, null, name), "kept after end");
	}

	@Test
	public void anIdleTransactionIsAborted() throws Exception {
		LoginResponseBean lrb = WsTestServer.login();
		String url = WsTestServer.url();
		String name = "wsIdle" + System.nanoTime();
		// A timeout of 1 (the helper's seconds) is followed by a 2000 ms sleep. The end request
		// then finds the transaction already gone, and the folder was rolled back with it.
		String tx = begin(lrb, url, 1);
		createFolder(lrb, url, tx, name);
		Thread.sleep(2000);
		assertEquals(WebServiceErrorKeys.TRANSACTION_INVALID, new WsEndTransaction(lrb, url, tx).doWs().getErrorKey());
		assertNull(idOf(lrb, url, null, name));
	}

	// a transaction begun without a timeout runs its requests instead of aborting at the first one
	@Test
	public void aTransactionWithoutTimeoutRunsItsRequests() throws Exception {
		LoginResponseBean lrb = WsTestServer.login();
		String url = WsTestServer.url();
		String name = "wsNoTimeout" + System.nanoTime();
		// No setTransactionTimeout call is made. The 20 s preemptive bound turns a hang in begin,
		// create or end into a test failure.
		assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
			String tx = new WsBeginTransaction(lrb, url).doWs().getTransactionId();
			createFolder(lrb, url, tx, name);
			assertNull(new WsEndTransaction(lrb, url, tx).doWs().getErrorKey());
		});
		assertNotNull(idOf(lrb, url, null, name));
	}

	// a commit that fails (here: past its timeout) still runs the rollback handlers, which release the transaction's locks
	@Test
	public void aFailedCommitRunsTheRollbackHandlers() throws Exception {
		WsTestServer.url();
		// A one-element array lets the lambda record the callback, since a lambda cannot assign a
		// local variable.
		boolean[] rolledBack = { false };
		// The handler is built with a timeout of 1 and closed by try-with-resources. The 1500 ms
		// sleep passes that timeout before end is called.
		try (RoiTransactionHandler rth = new RoiTransactionHandler(1)) {
			rth.begin();
			rth.afterRollback(null, () -> rolledBack[0] = true);
			Thread.sleep(1500);
			assertThrows(Exception.class, rth::end);
		}
		assertTrue(rolledBack[0]);
		// After close, no transaction is left bound to the test thread.
		assertNull(RoiTransactionHandler.getThreadTransaction());
	}

	// the id handed out by beginTransaction is valid at once
	@Test
	public void aBegunTransactionIsValid() throws Exception {
		WsTestServer.url();
		BeginTransactionRequestBean begin = new BeginTransactionRequestBean();
		begin.setTransactionTimeout(5000);
		// The request bean carries a timeout of 5000. Running endTransaction afterwards closes the
		// transaction this test opened.
		WebServiceTransactionHandler wth = WebServiceTransactionHandler.beginTransaction(begin, "wsTxValid");
		assertTrue(wth.isTransactionValid());
		WebServiceTransactionHandler.runService("endTransaction", new EndTransactionRequestBean(), wth);
	}

	// a request that comes before the transaction's thread waits for it is run, not lost
	@Test
	public void aRequestBeforeTheWaitIsRun() throws Exception {
		WsTestServer.url();
		// The handler is built directly with 3000 rather than through beginTransaction. The caller
		// thread wraps the endTransaction request that will be handed to it.
		WebServiceTransactionHandler wth = new WebServiceTransactionHandler(3000);
		WebServiceCallerThread caller = new WebServiceCallerThread(wth, new EndTransactionRequestBean(), "endTransaction");
		// Holding wth's monitor while starting and submitting keeps the handler's thread out of
		// any code synchronized on wth. The request therefore arrives before that thread can wait.
		synchronized (wth) {
			wth.start();
			// Busy-waits in 1 ms steps until the started handler reports a valid transaction.
			while (!wth.isTransactionValid())
				Thread.sleep(1);
			wth.performService("endTransaction", new EndTransactionRequestBean(), caller);
		}
		// The caller waits until the handler reports the request processed. The 2 s bound turns a
		// lost request into a failure instead of a hang.
		assertTimeoutPreemptively(Duration.ofSeconds(2), () -> {
			while (!wth.hasProcessed())
				caller.waitForEvent();
		});
	}

	// the caller keeps a wake-up that comes before it waits
	@Test
	public void aWakeUpBeforeTheWaitIsKept() throws Exception {
		// Null arguments suffice here because only notifyMe and waitForEvent are used.
		WebServiceCallerThread caller = new WebServiceCallerThread(null, null, null);
		caller.notifyMe();
		// If the earlier notifyMe were dropped, waitForEvent would block and the 1 s bound would
		// fail the test.
		assertTimeoutPreemptively(Duration.ofSeconds(1), caller::waitForEvent);
	}

	private static String begin(LoginResponseBean lrb, String url) throws Exception {
		// Default timeout of 30 for the tests that do not test expiry.
		return begin(lrb, url, 30);
	}

	private static String begin(LoginResponseBean lrb, String url, int timeoutSeconds) throws Exception {
		WsBeginTransaction wsb = new WsBeginTransaction(lrb, url);
		wsb.setTransactionTimeout(timeoutSeconds);
		return wsb.doWs().getTransactionId();
	}

	/**
	 * Creates the folder under the root, looked up by the full path "/". The server's log error
	 * becomes the assertion message.
	 */
	private static void createFolder(LoginResponseBean lrb, String url, String tx, String name) throws Exception {
		WsCreateFolder wsc = new WsCreateFolder(lrb, url, tx);
		wsc.setName(name);
		ObjectLookupBean root = new ObjectLookupBean();
		root.setFullPath("/");
		wsc.setDestinationFolder(root);
		ParseXMLResponseBean prb = wsc.doWs();
		assertNull(prb.getErrorKey(), prb.getLogError());
	}

	/**
	 * The tests read a null result as no object at "/" + name.
	 */
	private static Long idOf(LoginResponseBean lrb, String url, String tx, String name) throws Exception {
		WsGetIdFromFullPath wsg = new WsGetIdFromFullPath(lrb, url, tx);
		wsg.setFullpath("/" + name);
		return wsg.doWs();
	}
}
