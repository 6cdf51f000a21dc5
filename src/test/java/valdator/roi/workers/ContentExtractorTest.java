package valdator.roi.workers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

import valdator.roi.RoiTestInstall;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.Transaction;

// An upload is queued for the ContentExtractor, whose extracted text the index takes in, so the file is found by its content.
public class ContentExtractorTest {

	@Test
	public void fileIsFoundByItsText() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		// A word unique to this run, so the search can only hit the file created here.
		String word = "ce" + System.nanoTime();
		FileObjectClientBean file;
		try (Transaction t = new Transaction()) {
			file = FileObjectClientBean.createFile(sc, "extract-" + System.nanoTime() + ".txt", sc.getRootFolder(),
					new ByteArrayInputStream(("text with " + word + " inside").getBytes(StandardCharsets.UTF_8)));
			t.commit();
		}
		// the worker and the index service poll their queues
		List<String> hits = List.of();
		// Polls every half second for up to 45 s; on timeout hits stays empty and the assert fails
		// showing an empty list.
		long until = System.currentTimeMillis() + 45000;
		while (hits.isEmpty() && System.currentTimeMillis() < until) {
			Thread.sleep(500);
			hits = sc.search("content:" + word, 10);
		}
		assertEquals(List.of(file.getId().toString()), hits);
		sc.disconnect();
	}
}
