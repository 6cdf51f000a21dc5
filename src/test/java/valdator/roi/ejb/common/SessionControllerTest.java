package valdator.roi.ejb.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import valdator.roi.RoiTestServer;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;

// Session login and logout through SystemSessionEJB.initSession and the credential manager.
public class SessionControllerTest {

	@Test
	public void systemUserLogsInAndOut() throws Exception {
		SessionController sc = RoiTestServer.connect();
		assertTrue(sc.isConnected());
		assertEquals("roi", sc.getLoginUser().getName().toLowerCase());
		assertTrue(sc.isMainAdmin());
		sc.disconnect();
		// After disconnect, isConnected throws rather than returning false.
		assertThrows(Exception.class, () -> sc.isConnected());
	}

	@Test
	public void wrongPasswordIsRefused() {
		assertThrows(Exception.class, () -> RoiTestServer.connect("roi", "wrong"));
	}

	// A class id the session does not know (as after an installation's new classes) reloads its class
	// tables; meanwhile its other threads find the attributes in the old or the new tables
	@Test
	public void classTablesReloadWhileRead() throws Exception {
		SessionController sc = RoiTestServer.connect();
		Long userClass = sc.getClassObject(DirectoryUserObjectClientBean.CLASS_NAME).getId();
		AtomicBoolean reloading = new AtomicBoolean(true);
		AtomicInteger misses = new AtomicInteger();
		Thread reader = new Thread(() -> {
			while (reloading.get()) {
				try {
					// A null and an exception both count as a miss, because the attribute must be
					// found at every moment while a reload runs.
					if (sc.findClassIdByAttribute("ADMINENABLED", userClass) == null)
						misses.incrementAndGet();
				} catch (Exception e) {
					misses.incrementAndGet();
				}
			}
		});
		reader.start();
		try {
			// Ids -1 to -3 are taken as unknown, so each lookup forces a reload while the reader
			// is running.
			for (long i = 1; i <= 3; i++)
				sc.getClassObject(-i);
		} finally {
			// This runs in finally so the reader stops and join returns even if a lookup throws.
			reloading.set(false);
			reader.join();
		}
		assertEquals(0, misses.get());
	}
}
