/*
 * The test points the keystore settings in MetaDb at a new temporary directory and copies them
 * into the JVM's SSL system properties with SetKeystore. It then drives three dashboard actions
 * against that one keystore file. CertificateGenerationAction writes a certificate request and
 * then a self-signed key entry, CertificateUploadAction imports that certificate back as a PEM
 * upload, and KeystoreManagementAction exports the file. The earlier system properties and MetaDb
 * values are captured first and restored in the finally block, so later tests get back the
 * keystore they had before.
 */
package valdator.roi.statistic.certificate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import valdator.commons.statistic.Statistic;
import valdator.roi.RoiTestInstall;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.poststart.SetKeystore;
import valdator.roi.metadb.util.MetaDbUtil;

// The keystore named in MetaDb is set at start; a CSR and a self-signed certificate are made, and the keystore exported.
public class CertificateGenerationActionTest {

	@Test
	public void certificatesAreGeneratedIntoTheConfiguredKeystore() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		String oldStore = System.getProperty("javax.net.ssl.keyStore");
		String oldPass = System.getProperty("javax.net.ssl.keyStorePassword");
		File dir = Files.createTempDirectory("certs").toFile();
		MetaDbUtil installed = new MetaDbUtil(sc, "MAIN_MODULE_MANAGEMENT/roi/control/keystore");
		// The old path and password are read in their own session before the try block, so the
		// finally block can write them back even when the test fails partway through.
		String[] keystoreSettings = { installed.getString("KeystorePath"), installed.getString("KeystorePassword") };
		installed.close();
		try {
			try (MetaDbUtil mdb = new MetaDbUtil(sc, "MAIN_MODULE_MANAGEMENT/roi/control/keystore")) {
				mdb.setString("KeystorePath", dir.getAbsolutePath() + "/server.keystore");
				mdb.setString("KeystorePassword", "changeit");
				mdb.commit();
			}
			// setKeyStore reads the MetaDb values just committed and copies them into the
			// javax.net.ssl system properties that the next two assertions check.
			SetKeystore.setKeyStore(sc);
			assertEquals(dir.getAbsolutePath() + "/server.keystore", System.getProperty("javax.net.ssl.keyStore"));
			assertEquals("changeit", System.getProperty("javax.net.ssl.keyStorePassword"));
			// An empty keystore is saved at the configured path with the configured password, so
			// the generation action has an existing file to open and write into.
			new KeystoreUtil(new File(dir, "server.keystore"), "changeit".toCharArray()).save("changeit".toCharArray());

			CertificateGenerationAction action = CertificateGenerationAction.getInstance();
			Map<String, Object> args = new HashMap<>();
			args.put("commonName", "certs.example");
			args.put("organizationalUnit", "IT");
			args.put("organization", "Example");
			args.put("city", "Berlin");
			args.put("state", "Berlin");
			args.put("country", "DE");
			args.put("buttonId", "csrButton");
			// With buttonId csrButton the action writes a certificate signing request to the file
			// whose path getDownloadFile returns; PEM text is plain ASCII, so reading it as
			// ISO-8859-1 loses nothing.
			action.runActionSync(args);
			String csr = new String(Files.readAllBytes(new File(action.getDownloadFile()).toPath()), StandardCharsets.ISO_8859_1);
			assertTrue(csr.contains("BEGIN NEW CERTIFICATE REQUEST"), csr);

			// The same subject arguments with selfsignedButton store a key entry under the alias
			// "tomcat" in the keystore file, which is then loaded afresh from disk to check it.
			args.put("buttonId", "selfsignedButton");
			action.runActionSync(args);
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			try (FileInputStream in = new FileInputStream(new File(dir, "server.keystore"))) {
				ks.load(in, "changeit".toCharArray());
			}
			assertTrue(ks.isKeyEntry("tomcat"));
			assertTrue(ks.getCertificate("tomcat").toString().contains("CN=certs.example"));

			// the certificate comes back as a .cer upload
			String pem = "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(ks.getCertificate("tomcat").getEncoded()) + "\n-----END CERTIFICATE-----\n";
			Map<String, Statistic.Attachment> upload = new HashMap<>();
			upload.put("certificate", new Statistic.Attachment("signed.cer", "application/x-x509-ca-cert", new ByteArrayInputStream(pem.getBytes(StandardCharsets.ISO_8859_1))));
			// Map.of rejects null values, hence the empty password and alias; the copy into a
			// HashMap gives the action a mutable map.
			Map<String, Object> uploadArgs = new HashMap<>(Map.of("buttonId", "upload", "password", "", "alias", "", "attachments", upload));
			CertificateUploadAction.getInstance().runActionSync(uploadArgs);
			assertTrue(String.valueOf(CertificateUploadAction.getInstance().getPropertyMap(0, 0).get("promptAfterAction")).startsWith("Certificates successfully imported"));

			KeystoreManagementAction manage = KeystoreManagementAction.getInstance();
			Map<String, Object> export = new HashMap<>();
			export.put("buttonId", "export");
			export.put("attachments", new HashMap<>());
			manage.runActionSync(export);
			// The export hands back the configured keystore file itself as the download, with the
			// same absolute path.
			assertEquals(new File(dir, "server.keystore").getAbsolutePath(), manage.getDownloadFile());
		} finally {
			if (oldStore == null) System.clearProperty("javax.net.ssl.keyStore"); else System.setProperty("javax.net.ssl.keyStore", oldStore);
			if (oldPass == null) System.clearProperty("javax.net.ssl.keyStorePassword"); else System.setProperty("javax.net.ssl.keyStorePassword", oldPass);
			try (MetaDbUtil mdb = new MetaDbUtil(sc, "MAIN_MODULE_MANAGEMENT/roi/control/keystore")) {
				mdb.setString("KeystorePath", keystoreSettings[0]);
				mdb.setString("KeystorePassword", keystoreSettings[1]);
				mdb.commit();
			}
			for (File f : dir.listFiles()) f.delete();
			dir.delete();
			sc.disconnect();
		}
	}
}
