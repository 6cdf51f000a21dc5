/*
 * These tests upload files that contain a unique word and poll the search service until it returns
 * the file's id under the upload folder. They cover plain text, a .js file and a .json file. A
 * further case uses a PDF built with PDFBox, whose word exists only in the page content. found
 * runs one search limited to the folder and compares position 0, the ID, with the quoted id.
 */
package valdator.roi.interfaces.webservices.server;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.jupiter.api.Test;

import valdator.roi.RoiTestInstall;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.beans.search.SearchResponseBean;
import valdator.roi.interfaces.webservices.client.utils.common.WsProperties;
import valdator.roi.interfaces.webservices.client.utils.filing.WsUploadFile;
import valdator.roi.interfaces.webservices.client.utils.search.WsSearch;

// Full-text search through the web service (WsSearch → SearchService), on a file, a script and JSON data uploaded through the web service, and on the text extracted from a PDF.
public class SearchServiceTest {

	@Test
	public void anUploadedFileIsFound() throws Exception {
		LoginResponseBean lrb = WsTestServer.login();
		String url = WsTestServer.url();
		// The nanoTime suffix makes the word unique, so a hit can only come from this upload.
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
		// Polls every 500 ms for up to 60 s; the assert after the loop searches once more and
		// fails if the file is still not found.
		while (!found(lrb, url, word, folder, id) && System.currentTimeMillis() < until)
			Thread.sleep(500);
		assertTrue(found(lrb, url, word, folder, id));

		// a script (application/javascript) and JSON data are their own text too
		String script = "jsword" + System.nanoTime();
		String json = "jsonword" + System.nanoTime();
		// Each row holds the file name, the word to search for and the file content in which that
		// word appears.
		for (String[] file : new String[][] { { "script.js", script, "var " + script + " = 1;" }, { "data.json", json, "{\"key\": \"" + json + "\"}" } }) {
			upload = new WsUploadFile(lrb, new WsProperties().getUploadUrl(), null);
			upload.setFolderId(WsTestServer.idOf(lrb, folder));
			upload.setFileName(file[0]);
			FilingServiceTest.setContent(upload, file[2]);
			Long fileId = upload.doWs();
			until = System.currentTimeMillis() + 60000;
			while (!found(lrb, url, file[1], folder, fileId) && System.currentTimeMillis() < until)
				Thread.sleep(500);
			// The file name is the assertion message, so a failure shows which of the two files
			// was not found.
			assertTrue(found(lrb, url, file[1], folder, fileId), file[0]);
		}
	}

	@Test
	public void aWordOnlyInsideAnUploadedPdfFindsIt() throws Exception {
		// the conversion to TXT is defined by the installation
		RoiTestInstall.connect();
		LoginResponseBean lrb = WsTestServer.login();
		String url = WsTestServer.url();
		String word = "pdfword" + System.nanoTime();
		String folder = "/wsSearch" + System.nanoTime();
		WsTestServer.createFolder(lrb, "/", folder.substring(1));
		File pdf = File.createTempFile("wsupload", ".pdf");
		pdf.deleteOnExit();
		// Builds a one-page PDF with the sentence drawn as Helvetica 12 text at (50, 700), so the
		// word is only in the page's content stream and the search depends on the text extracted
		// from it.
		try (PDDocument doc = new PDDocument()) {
			PDPage page = new PDPage();
			doc.addPage(page);
			PDPageContentStream cs = new PDPageContentStream(doc, page);
			cs.beginText();
			cs.setFont(PDType1Font.HELVETICA, 12);
			cs.moveTextPositionByAmount(50, 700);
			cs.drawString("The word " + word + " is in here.");
			cs.endText();
			// The content stream is closed before save so its drawing is written into the page.
			cs.close();
			doc.save(pdf);
		}
		WsUploadFile upload = new WsUploadFile(lrb, new WsProperties().getUploadUrl(), null);
		upload.setFolderId(WsTestServer.idOf(lrb, folder));
		upload.setFileName("scan.pdf");
		upload.setFileInputStream(new FileInputStream(pdf));
		upload.setFileLength((int) pdf.length());
		Long id = upload.doWs();

		// the text is extracted and indexed in the background
		long until = System.currentTimeMillis() + 40000;
		while (!found(lrb, url, word, folder, id) && System.currentTimeMillis() < until)
			Thread.sleep(500);
		assertTrue(found(lrb, url, word, folder, id));
	}

	/**
	 * Searches for the word below startPath with up to 10 items; ID is the first attribute, so
	 * position 0 of an item is compared with the quoted id.
	 */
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
