package valdator.roi.ejb.mbeans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.jupiter.api.Test;

import valdator.roi.RoiTestInstall;
import valdator.roi.RoiTestServer;
import valdator.roi.ejb.client.beans.AccessCounterUserObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.common.AccessCounterUtils;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.SessionController;

// Access counters - reading a file's content counts a read through the AccessCounterService.
class AccessCounterServiceTest {

	@Test
	void readingContentCountsTheAccess() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		FileObjectClientBean file = FileObjectClientBean.createFile(sc, "accesscounter-" + System.nanoTime() + ".txt",
				sc.getRootFolder(), new ByteArrayInputStream("read me".getBytes()));
		SessionController guest = RoiTestServer.connect("guest", "welcome");
		// a service login, as the content extractor's (DocumentTextHelper.connect): its reads are no access
		CredentialObject credential = new CredentialObject();
		credential.setUserName("roi");
		credential.setAuthInterface(new ServiceAuthInterface());
		credential.setModulInfo("AccessCounterServiceTest");
		SessionController service = SessionController.connect(credential);
		AccessCounterUtils acu = new AccessCounterUtils(sc);
		// read again while not counted: the service drops the rest of a batch after a message it can't
		// handle (another test's read of an object deleted since)
		long until = System.currentTimeMillis() + 60000;
		while (!readers(acu, file).contains(";" + guest.getLoginUserId() + ";") && System.currentTimeMillis() < until) {
			for (SessionController reader : new SessionController[] { service, guest }) {
				// The whole content is read and the stream closed, which counts as one access.
				try (InputStream in = ((FileObjectClientBean) reader.getGlobalObjectById(file.getId())).getContentStream()) {
					in.readAllBytes();
				}
			}
			for (long wait = System.currentTimeMillis() + 10000; !readers(acu, file).contains(";" + guest.getLoginUserId() + ";")
					&& System.currentTimeMillis() < wait;) {
				Thread.sleep(200);
			}
		}
		// Exactly one id is listed. The service login's reads, although made as roi, are not
		// recorded.
		assertEquals(";" + guest.getLoginUserId() + ";", readers(acu, file));
		// The count is at least 1 because repeated rounds can count several reads.
		assertTrue(acu.getAccessCounterObject(file.getId()).getAccessCounter() >= 1);
	}

	/** The ids of the users who read the file, as ";id;id;". */
	private static String readers(AccessCounterUtils acu, FileObjectClientBean file) throws Exception {
		// The leading ";" puts every id between semicolons: ids 5 and 12 give ";5;12;". A search
		// for ";5;" therefore cannot match ";15;".
		StringBuilder ids = new StringBuilder(";");
		AccessCounterUserObjectClientBean[] read = acu.getAllAccessCounterUserObjectRead(file);
		// A null array is treated as no readers.
		for (int i = 0; read != null && i < read.length; i++) {
			ids.append(read[i].getAccessUser().getId()).append(';');
		}
		return ids.toString();
	}
}
