package valdator.roi.ejb.mbeans;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.jupiter.api.Test;

import valdator.roi.RoiTestInstall;
import valdator.roi.ejb.client.beans.AccessCounterObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.common.AccessCounterUtils;
import valdator.roi.ejb.common.SessionController;

// Job 22: access counters - reading a file's content counts a read through the AccessCounterService.
class AccessCounterServiceTest {

	@Test
	void readingContentCountsTheAccess() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		FileObjectClientBean file = FileObjectClientBean.createFile(sc, "accesscounter-" + System.nanoTime() + ".txt",
				sc.getRootFolder(), new ByteArrayInputStream("read me".getBytes()));
		try (InputStream in = file.getContentStream()) {
			in.readAllBytes();
		}
		AccessCounterUtils acu = new AccessCounterUtils(sc);
		long until = System.currentTimeMillis() + 60000;
		while (count(acu, file) == 0 && System.currentTimeMillis() < until) {
			Thread.sleep(200);
		}
		assertTrue(count(acu, file) >= 1);
		assertTrue(acu.hasUserContentRead(file, sc.getLoginUser()));
	}

	private static long count(AccessCounterUtils acu, FileObjectClientBean file) throws Exception {
		AccessCounterObjectClientBean aco = acu.getAccessCounterObject(file.getId());
		return aco == null ? 0 : aco.getAccessCounter();
	}
}
