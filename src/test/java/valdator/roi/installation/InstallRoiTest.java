package valdator.roi.installation;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

import valdator.roi.RoiTestServer;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.common.CryptKeyAuthInterface;
import valdator.roi.ejb.common.CryptKeyController;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.poststart.SetKeystore;
import valdator.roi.statistic.certificate.KeystoreUtil;

// First installation, InstallRoi's main on installation/xml/*.xml.
public class InstallRoiTest implements CryptKeyAuthInterface {

	@Test
	public void installRunsToItsEnd() throws Exception {
		SessionController sc = RoiTestServer.connect();
		// Where another test has installed the database already, its last step (the crypt key
		// registration, which refuses a second entry) is taken back, so that the run can end.
		new CryptKeyController().unregisterClass("metadb", "valdator.roi.ejb.mbeans.MetaDbWarmupService", "master", this, sc);

		// InstallRoi catches every exception and reports it only as "Exception: ..." on System.out
		PrintStream console = System.out;
		// System.out is restored in the finally block and the captured text is echoed afterwards,
		// so the console still shows the installation's output.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			InstallRoi.main(new String[] { System.getProperty("user.dir") });
		} finally {
			System.setOut(console);
		}
		console.print(out);
		// Fails if any line starts with "Exception: ".
		assertFalse(out.toString().matches("(?s)(.*\\n)?Exception: .*"), "the installation failed");

		assertNotNull(sc.getClassObject("APPUSERPROFILEOBJECT"));
		assertNotNull(sc.getClassObject("METADBPROPERTYENTRYOBJECT"));
		FolderObjectClientBean systemUsers = (FolderObjectClientBean) sc.findGlobalObjectByPath("/valdator/roi/Administration/User/SystemUser");
		assertNotNull(systemUsers.getItem("roi"));
		assertNotNull(systemUsers.getItem("guest"));
		assertNotNull(sc.findGlobalObjectByPath("/valdator/ngos/MetaDb/MAIN_MODULE_MANAGEMENT/roi/control/trashcan"));
		// the keystore the installation names is there and opens with its password
		SetKeystore.setKeyStore(sc);
		File keystore = new File(System.getProperty("javax.net.ssl.keyStore"));
		assertTrue(keystore.isFile(), keystore.toString());
		// Opening the keystore with a wrong password throws, and that fails the test.
		new KeystoreUtil(keystore, System.getProperty("javax.net.ssl.keyStorePassword").toCharArray());
		sc.disconnect();
		// the guest the installation created logs in with the password the settings name (a
		// program reads them; in this JVM the installation has set the password it gave)
		RoiTestServer.connect("guest", ResourceBundle.getBundle("valdator.roi.properties.Roi").getString("valdator.roi.guest.Password").trim()).disconnect();
	}

	/**
	 * The test passes itself to unregisterClass as the caller and claims the crypting privilege
	 * there.
	 */
	@Override
	public boolean isPrivilegedForCrypting() {
		return true;
	}
}
