/*
 * Drives MultiFactorAuthentication directly and through SessionController.connect. Six-digit SHA1
 * TOTP codes for the current 30-second step are appended to the password. The MetaDb list Required
 * names the login modules, taken from the credential's modulInfo, that must give a code. The first
 * test leaves MfaTest required. The second sets the same list and empties it again in a finally
 * block.
 */
package valdator.roi.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dev.samstevens.totp.code.DefaultCodeGenerator;
import dev.samstevens.totp.code.HashingAlgorithm;
import valdator.roi.RoiTestInstall;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.metadb.util.MetaDbUtil;

// Multi-factor authentication, MultiFactorAuthentication.check with the MetaDb settings MAIN_MODULE_MANAGEMENT/mfa/.
public class MultiFactorAuthenticationTest {

	private static CredentialObject cred(String user, String password) {
		CredentialObject co = new CredentialObject();
		co.setUserName(user);
		co.setPassWord(password);
		co.setModulInfo("MfaTest");
		return co;
	}

	/**
	 * step counts 30-second periods since the epoch, worked out by the callers as
	 * currentTimeMillis / 30000; for example, 90000 ms gives step 3.
	 */
	private static String code(String secret, long step) throws Exception {
		return new DefaultCodeGenerator(HashingAlgorithm.SHA1, 6).generate(secret, step);
	}

	@Test
	public void setupThenCodeAtTheEndOfThePassword() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		try (MetaDbUtil mdu = new MetaDbUtil(sc, "MAIN_MODULE_MANAGEMENT/mfa/")) {
			mdu.setStringArray("Required", new String[] { "MfaTest" });
			mdu.commit();
		}
		String user = "mfa" + System.nanoTime();

		// no secret yet: the setup URL carries a new secret
		String url = MultiFactorAuthentication.check(cred(user, "pw"));
		assertNotNull(url);
		// Takes the Base32 secret (letters A-Z and digits 2-7) from the secret query parameter of
		// the setup URL.
		String secret = url.replaceAll(".*[?&]secret=([A-Z2-7]+).*", "$1");
		// Taken right after the setup call; if a step boundary falls before the check, this
		// becomes the previous period's code.
		long step = System.currentTimeMillis() / 30000;

		CredentialObject ok = cred(user, "pw" + code(secret, step));
		assertNull(MultiFactorAuthentication.check(ok));
		// A passed check strips the code digits off the credential, leaving only the plain
		// password for the login itself.
		assertEquals("pw", ok.getPassWord());
		String stored = sc.getMetaDbInstance().getString("MAIN_MODULE_MANAGEMENT/mfa/secrets/" + user);
		assertNotNull(stored);
		// The first good code writes an entry for the user under mfa/secrets that does not hold
		// the secret in its plain form.
		assertNotEquals(secret, stored);

		// the stored (encrypted) secret now checks the codes; a code from long ago is refused
		assertNull(MultiFactorAuthentication.check(cred(user, "pw" + code(secret, step))));
		// step - 100 lies 100 periods, that is 50 minutes, in the past.
		assertThrows(Exception.class, () -> MultiFactorAuthentication.check(cred(user, "pw" + code(secret, step - 100))));
		// a module that does not require it passes without a code
		CredentialObject other = cred(user, "pw");
		other.setModulInfo("NoMfa");
		assertNull(MultiFactorAuthentication.check(other));
		// The match ignores case: MfaTest is configured and mfatest is asked for.
		assertTrue(MultiFactorAuthentication.isRequiredFor("mfatest"));
	}

	@Test
	public void loginTakesTheCode() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		RoiProperties rp = new RoiProperties();
		String user = rp.getRoiGuestUser();
		String password = rp.getRoiGuestPassword();
		try (MetaDbUtil mdu = new MetaDbUtil(sc, "MAIN_MODULE_MANAGEMENT/mfa/")) {
			mdu.setStringArray("Required", new String[] { "MfaTest" });
			// Deleting the guest's secret makes the login start from setup again, whatever earlier
			// runs left.
			if (mdu.isEntry("secrets/" + user))
				mdu.delete("secrets/" + user);
			mdu.commit();
		}
		try {
			// the password alone ends the login with the setup URL
			MultiFactorAuthentication.Setup setup = assertThrows(MultiFactorAuthentication.Setup.class,
					() -> SessionController.connect(cred(user, password)));
			String secret = setup.getUrl().replaceAll(".*[?&]secret=([A-Z2-7]+).*", "$1");
			long step = System.currentTimeMillis() / 30000;

			SessionController guest = SessionController.connect(cred(user, password + code(secret, step)));
			// Compared in lower case with the configured guest name, since the stored login name
			// may be cased differently.
			assertEquals(user, guest.getLoginUser().getName().toLowerCase());
			guest.disconnect();
			// a program's login names no module: no code asked for
			CredentialObject program = cred(user, password);
			program.setModulInfo(null);
			SessionController.connect(program).disconnect();
			// An old code is refused through connect as well as through the direct check.
			assertThrows(Exception.class, () -> SessionController.connect(cred(user, password + code(secret, step - 100))));
		} finally {
			// Empties Required so that, after this test, no module's login asks for a code.
			try (MetaDbUtil mdu = new MetaDbUtil(sc, "MAIN_MODULE_MANAGEMENT/mfa/")) {
				mdu.setStringArray("Required", new String[0]);
				mdu.commit();
			}
		}
	}
}
