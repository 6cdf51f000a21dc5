/*
 * Starts MetaDbWarmupService on a connected installation and then uses CryptKeyController to check
 * three things: a public key named metadb exists, text encrypted with that key differs from the
 * plain text, and it decrypts back to the same string.
 */
package valdator.roi.ejb.mbeans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;

import valdator.roi.RoiTestInstall;
import valdator.roi.ejb.common.CryptKeyController;
import valdator.roi.ejb.common.SessionController;

// MetaDb warm-up and crypt keys: the service's start makes the "metadb" key pair, which encrypts and decrypts.
public class MetaDbWarmupServiceTest {

	@Test
	public void startProvidesMetaDbKeys() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		new MetaDbWarmupService().start();

		CryptKeyController ckc = new CryptKeyController();
		assertNotNull(ckc.getPublicKey("metadb", sc));
		String encrypted = ckc.encrypt("MetaDbWarmupServiceTest secret", "metadb", sc);
		assertNotEquals("MetaDbWarmupServiceTest secret", encrypted);
		assertEquals("MetaDbWarmupServiceTest secret", ckc.decrypt(encrypted, "metadb", sc));
		sc.disconnect();
	}
}
