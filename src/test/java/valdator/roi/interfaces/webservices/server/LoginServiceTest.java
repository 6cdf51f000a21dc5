/*
 * These tests check the web-service login and logout. A system-user login yields a connected bean
 * with a session id, and a logout succeeds once and then answers NOT_CONNECTED. A wrong password
 * and an unknown session are refused. With multi-factor authentication required for the login
 * service, the first login answers an otpauth setup URL instead of connecting; afterwards the
 * password followed by a current TOTP code connects and a stale code does not. The MFA settings
 * are written through MetaDbUtil and reset in finally.
 */
package valdator.roi.interfaces.webservices.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dev.samstevens.totp.code.DefaultCodeGenerator;
import dev.samstevens.totp.code.HashingAlgorithm;
import valdator.roi.RoiTestInstall;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.interfaces.webservices.client.beans.common.BaseResponseBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.common.WebServiceErrorKeys;
import valdator.roi.interfaces.webservices.client.utils.login.WsLogout;
import valdator.roi.metadb.util.MetaDbUtil;

// Web-service login and logout (WsLogin/WsLogout → NgFSWebService → LoginService).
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
		// A refused login is not connected and carries an error key.
		LoginResponseBean lrb = WsTestServer.login("roi", "wrong");
		assertFalse(lrb.getConnected());
		assertNotNull(lrb.getErrorKey());
		// an unknown session is not logged in
		LoginResponseBean unknown = new LoginResponseBean();
		unknown.setWsSessionId("WSunknown");
		assertEquals(WebServiceErrorKeys.NOT_CONNECTED, new WsLogout(unknown, WsTestServer.url()).doWs().getErrorKey());
	}

	// Multi-factor authentication through the web service: the login answers the setup URL, then takes the code at the end of the password.
	@Test
	public void multiFactorSetupUrlThenCode() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		RoiProperties rp = new RoiProperties();
		String user = rp.getRoiGuestUser();
		String password = rp.getRoiGuestPassword();
		try (MetaDbUtil mdu = new MetaDbUtil(sc, "MAIN_MODULE_MANAGEMENT/mfa/")) {
			// Requires MFA for LoginService and deletes any stored secret of the guest user, so
			// the next login starts the setup.
			mdu.setStringArray("Required", new String[] { "LoginService" });
			if (mdu.isEntry("secrets/" + user))
				mdu.delete("secrets/" + user);
			mdu.commit();
		}
		try {
			LoginResponseBean setup = WsTestServer.login(user, password);
			assertFalse(setup.getConnected());
			assertTrue(setup.getLogError().startsWith("otpauth://"), setup.getLogError());
			// The regex keeps only the base32 secret parameter of the setup URL, the letters A to
			// Z and digits 2 to 7.
			String secret = setup.getLogError().replaceAll(".*[?&]secret=([A-Z2-7]+).*", "$1");
			// The time step is the current 30-second slot, and codes are six-digit SHA1 codes,
			// matching the server's expectation.
			long step = System.currentTimeMillis() / 30000;
			DefaultCodeGenerator codes = new DefaultCodeGenerator(HashingAlgorithm.SHA1, 6);
			assertTrue(WsTestServer.login(user, password + codes.generate(secret, step)).getConnected());
			// A code from 100 steps earlier, about 50 minutes old, must not connect.
			assertFalse(WsTestServer.login(user, password + codes.generate(secret, step - 100)).getConnected());
		} finally {
			try (MetaDbUtil mdu = new MetaDbUtil(sc, "MAIN_MODULE_MANAGEMENT/mfa/")) {
				// Writing an empty Required list switches the requirement off again for other
				// tests.
				mdu.setStringArray("Required", new String[0]);
				mdu.commit();
			}
		}
	}
}
