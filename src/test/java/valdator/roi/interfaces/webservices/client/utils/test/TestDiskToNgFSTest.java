/*
 * Writes three small files into a temporary directory and imports the directory with
 * TestDiskToNgFS into a new folder through the web service. It then checks that each file has an
 * id under the destination path.
 */
package valdator.roi.interfaces.webservices.client.utils.test;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.server.WsTestServer;

// A directory on disk imported through the web service in batches of transactions.
public class TestDiskToNgFSTest {

	@Test
	public void everyFileIsStored(@TempDir File dir) throws Exception {
		LoginResponseBean lrb = WsTestServer.login();
		String dest = "/wsDisk" + System.nanoTime();
		WsTestServer.createFolder(lrb, "/", dest.substring(1));
		// three files: the last one falls into the last transaction
		for (int i = 1; i <= 3; i++)
			Files.write(new File(dir, "f" + i + ".txt").toPath(), ("file " + i).getBytes(StandardCharsets.UTF_8));

		RoiProperties rp = new RoiProperties();
		// The arguments are system user, password, source directory and destination path; the
		// import runs under a fresh login.
		TestDiskToNgFS test = new TestDiskToNgFS(new String[] { rp.getRoiSystemUser(), rp.getRoiSystemPassword(), dir.getPath(), dest });
		test.importDisk(WsTestServer.login());

		for (int i = 1; i <= 3; i++)
			assertNotNull(WsTestServer.idOf(lrb, dest + "/f" + i + ".txt"), "f" + i + ".txt");
	}
}
