package valdator.roi.ejb.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import valdator.roi.RoiTestServer;

// Job 5: session login and logout through SystemSessionEJB.initSession and the credential manager.
public class SessionControllerTest {

	@Test
	public void systemUserLogsInAndOut() throws Exception {
		SessionController sc = RoiTestServer.connect();
		assertTrue(sc.isConnected());
		assertEquals("roi", sc.getLoginUser().getName().toLowerCase());
		assertTrue(sc.isMainAdmin());
		sc.disconnect();
		assertThrows(Exception.class, () -> sc.isConnected());
	}

	@Test
	public void wrongPasswordIsRefused() {
		assertThrows(Exception.class, () -> RoiTestServer.connect("roi", "wrong"));
	}
}
