package valdator.roi.interfaces.webservices.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import valdator.roi.interfaces.webservices.client.beans.common.BaseResponseBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.common.WebServiceErrorKeys;
import valdator.roi.interfaces.webservices.client.utils.login.WsLogout;

// Job 6: web-service login and logout (WsLogin/WsLogout → NgFSWebService → LoginService).
public class LoginServiceTest {

	@Test
	public void loginAndLogout() throws Exception {
		LoginResponseBean lrb = WsTestServer.login();
		WsTestServer.assertOk(lrb);
		assertTrue(lrb.getConnected());
		assertNotNull(lrb.getWsSessionId());

		BaseResponseBean out = new WsLogout(lrb, WsTestServer.url()).doWs();
		WsTestServer.assertOk(out);
		// the session's controller is gone: a second logout is refused
		BaseResponseBean again = new WsLogout(lrb, WsTestServer.url()).doWs();
		assertEquals(WebServiceErrorKeys.NOT_CONNECTED, again.getErrorKey());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		LoginResponseBean lrb = WsTestServer.login("roi", "wrong");
		assertFalse(lrb.getConnected());
		assertNotNull(lrb.getErrorKey());
		// an unknown session is not logged in
		LoginResponseBean unknown = new LoginResponseBean();
		unknown.setWsSessionId("WSunknown");
		assertEquals(WebServiceErrorKeys.NOT_CONNECTED, new WsLogout(unknown, WsTestServer.url()).doWs().getErrorKey());
	}
}
