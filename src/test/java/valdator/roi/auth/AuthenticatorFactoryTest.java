/*
 * Tests two NTLM login routes against a user created fresh in the test installation. The first is
 * the HTTP authenticator, driven with a name and password. The second is SessionController.connect
 * with a SASL credential whose Type 1, 2 and 3 messages are built here with jcifs. Each route must
 * log the named user in with the right password and refuse a wrong one.
 */
package valdator.roi.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;
import valdator.roi.RoiTestInstall;
import valdator.roi.ejb.common.CheckCredentialSASLNtlm;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.UserManagerBean;

// Single sign-on by NTLM, checked against the user's stored hashes (no domain controller: no pass-through).
public class AuthenticatorFactoryTest {

	/**
	 * The user is created under the system user's session inside its own transaction, so it is
	 * committed before any login attempt. The millisecond suffix keeps names from earlier runs
	 * apart.
	 */
	private static String createUser(String password) throws Exception {
		SessionController admin = RoiTestInstall.connect();
		String name = "sso" + System.currentTimeMillis();
		RoiTransactionHandler rth = new RoiTransactionHandler();
		rth.begin();
		UserManagerBean umb = new UserManagerBean();
		umb.setCredentialManager("roi");
		umb.setUserName(name);
		umb.setPassWord(password);
		umb.setDestinationFolder("/valdator/roi/Administration/User");
		admin.createUser(umb);
		rth.end();
		return name;
	}

	@Test
	public void ntlmHandshakeLogsTheUserIn() throws Exception {
		String name = createUser("Secret7");
		AuthenticatorFactory factory = AuthenticatorFactory.get("HTTP");
		// try-with-resources closes each authenticator, so the good and the bad attempt never
		// share one.
		try (AuthenticatorFactory.Authenticator auth = factory.getAuthenticator()) {
			auth.auth(name, "Secret7");
			assertTrue(auth.isAuthenticated());
			assertEquals(name, auth.getSessionController().getLoginUser().getName());
			// a user's own session: its reads count and its changes have a last modifier
			assertFalse(auth.getSessionController().isService());
		}
		try (AuthenticatorFactory.Authenticator auth = factory.getAuthenticator()) {
			auth.auth(name, "wrong");
			assertFalse(auth.isAuthenticated());
			// A failed handshake leaves no session: asking for it throws instead of returning
			// null.
			assertThrows(AuthenticatorFactory.AuthException.class, () -> auth.getSessionController());
		}
	}

	/**
	 * Plays the client side of NTLM. The Type 1 message goes to the checker, the checker's Type 2
	 * challenge is parsed, and the Type 3 reply computed from it with the password completes the
	 * exchange. The credential carries no password, only the name the checker read and the checker
	 * itself.
	 */
	private static CredentialObject sasl(String name, String password) throws Exception {
		CheckCredentialSASLNtlm check = new CheckCredentialSASLNtlm();
		check.setType1Message(new Type1Message(Type1Message.getDefaultFlags(), "EXAMPLE", "WS").toByteArray());
		Type2Message t2 = new Type2Message(check.getType2Message());
		check.setType3Message(new Type3Message(t2, password, "EXAMPLE", name, "WS", 0).toByteArray());
		CredentialObject co = new CredentialObject();
		co.setUserName(check.getUserName());
		co.setModulInfo("SASL");
		co.setCheckCredentialInterface(check);
		return co;
	}

	@Test
	public void saslNtlmLogin() throws Exception {
		String name = createUser("Secret8");
		SessionController sc = SessionController.connect(sasl(name, "Secret8"));
		assertEquals(name, sc.getLoginUser().getName());
		sc.disconnect();
		assertThrows(Exception.class, () -> SessionController.connect(sasl(name, "wrong")));
	}
}
