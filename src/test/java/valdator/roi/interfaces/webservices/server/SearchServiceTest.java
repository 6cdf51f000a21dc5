package valdator.roi.interfaces.webservices.server;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.beans.search.SearchResponseBean;
import valdator.roi.interfaces.webservices.client.utils.common.WsProperties;
import valdator.roi.interfaces.webservices.client.utils.filing.WsUploadFile;
import valdator.roi.interfaces.webservices.client.utils.search.WsSearch;

// Job 25 (web-service part): full-text search (WsSearch → SearchService), on a file uploaded through the web service.
public class SearchServiceTest {

	@Test
	public void anUploadedFileIsFound() throws Exception {
		LoginResponseBean lrb = WsTestServer.login();
		String url = WsTestServer.url();
		String word = "wsword" + System.nanoTime();
		String folder = "/wsSearch" + System.nanoTime();
		WsTestServer.createFolder(lrb, "/", folder.substring(1));
		WsUploadFile upload = new WsUploadFile(lrb, new WsProperties().getUploadUrl(), null);
		upload.setFolderId(WsTestServer.idOf(lrb, folder));
		upload.setFileName(word + ".txt");
		FilingServiceTest.setContent(upload, "The word " + word + " is in here.");
		Long id = upload.doWs();

		// the text index is built in the background
		long until = System.currentTimeMillis() + 60000;
		while (!found(lrb, url, word, folder, id) && System.currentTimeMillis() < until)
			Thread.sleep(500);
		assertTrue(found(lrb, url, word, folder, id));
	}

	private static boolean found(LoginResponseBean lrb, String url, String word, String startPath, Long id) throws Exception {
		WsSearch search = new WsSearch(lrb, url, null);
		search.setQuery(word);
		search.setItemsPerRequest(10);
		search.setStartPath(startPath);
		search.setAttributes(new String[] { "ID", "NAME", "ANYPATH" });
		SearchResponseBean result = search.doWs();
		WsTestServer.assertOk(result);
		return WsTestServer.contains(result, 0, "\"" + id + "\"");
	}
}
