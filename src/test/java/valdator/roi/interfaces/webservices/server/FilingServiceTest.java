/*
 * These tests exercise the filing web service. They move, link, unlink and copy a folder between
 * two fresh folders, and upload, replace and download file content, raw or converted by the
 * document service. They also cover the error answers for an unknown target folder, a null folder
 * id and an unknown session. After each step, object identity is checked by resolving full paths
 * to ids through WsTestServer.idOf. setContent is package-visible so the other tests here can give
 * an upload its bytes and length the same way.
 */
package valdator.roi.interfaces.webservices.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;

import valdator.roi.RoiTestInstall;

import valdator.roi.interfaces.webservices.client.beans.items.ItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.common.WebServiceErrorKeys;
import valdator.roi.interfaces.webservices.client.utils.common.WsProperties;
import valdator.roi.interfaces.webservices.client.utils.filing.WsAddItemToFolder;
import valdator.roi.interfaces.webservices.client.utils.filing.WsCopyObject;
import valdator.roi.interfaces.webservices.client.utils.filing.WsDownloadFile;
import valdator.roi.interfaces.webservices.client.utils.filing.WsMoveObject;
import valdator.roi.interfaces.webservices.client.utils.filing.WsRemoveItemFromFolder;
import valdator.roi.interfaces.webservices.client.utils.filing.WsUploadFile;

public class FilingServiceTest {

	// Move, copy and link objects between folders (WsMoveObject/WsCopyObject/WsAddItemToFolder/WsRemoveItemFromFolder → FilingService).
	@Test
	public void moveLinkUnlinkAndCopy() throws Exception {
		LoginResponseBean lrb = WsTestServer.login();
		String url = WsTestServer.url();
		String a = "/wsA" + System.nanoTime(), b = "/wsB" + System.nanoTime();
		WsTestServer.createFolder(lrb, "/", a.substring(1));
		WsTestServer.createFolder(lrb, "/", b.substring(1));
		// x is a folder inside a; it is the object moved, linked, unlinked and copied below, and
		// its id is kept to check identity.
		WsTestServer.createFolder(lrb, a, "x");
		Long x = WsTestServer.idOf(lrb, a + "/x");

		WsMoveObject move = new WsMoveObject(lrb, url, null);
		move.setObject(WsTestServer.path(a + "/x"));
		move.setFromFolder(WsTestServer.path(a));
		move.setToFolder(WsTestServer.path(b));
		WsTestServer.assertOk(move.doWs());
		// A move keeps the object's identity: the same id is found at the new path and none at the
		// old one.
		assertEquals(x, WsTestServer.idOf(lrb, b + "/x"));
		assertNull(WsTestServer.idOf(lrb, a + "/x"));

		WsAddItemToFolder link = new WsAddItemToFolder(lrb, url, null);
		link.setObject(WsTestServer.path(b + "/x"));
		link.setToFolder(WsTestServer.path(a));
		WsTestServer.assertOk(link.doWs());
		// Linking puts the same object, not a copy, into a second folder, so a/x resolves to x's
		// id while b/x stays.
		assertEquals(x, WsTestServer.idOf(lrb, a + "/x"));

		WsRemoveItemFromFolder unlink = new WsRemoveItemFromFolder(lrb, url, null);
		unlink.setObject(WsTestServer.path(a + "/x"));
		unlink.setFromFolder(WsTestServer.path(a));
		WsTestServer.assertOk(unlink.doWs());
		// Unlinking removes only the entry in a; the object itself stays reachable in b with its
		// id.
		assertNull(WsTestServer.idOf(lrb, a + "/x"));
		assertEquals(x, WsTestServer.idOf(lrb, b + "/x"));

		WsCopyObject copy = new WsCopyObject(lrb, url, null);
		copy.setObject(WsTestServer.path(b + "/x"));
		copy.setToFolder(WsTestServer.path(a));
		ItemsResponseBean copied = copy.doWs();
		WsTestServer.assertOk(copied);
		// A copy is a new object: a/x now resolves to an id that exists and differs from x.
		Long copyId = WsTestServer.idOf(lrb, a + "/x");
		assertNotNull(copyId);
		assertNotEquals(x, copyId);

		// an unknown target folder is reported
		move = new WsMoveObject(lrb, url, null);
		move.setObject(WsTestServer.path(b + "/x"));
		move.setFromFolder(WsTestServer.path(b));
		move.setToFolder(WsTestServer.path("/noSuchFolder" + System.nanoTime()));
		assertEquals(WebServiceErrorKeys.TO_FOLDER_NOT_FOUND, move.doWs().getErrorKey());
	}

	// File upload and download (also converted to PDF) through the filing servlet (WsUploadFile/WsDownloadFile → WsFilingServlet → FilingService).
	@Test
	public void uploadReplaceAndDownload() throws Exception {
		// the document service's conversions come with the installation
		RoiTestInstall.connect();
		LoginResponseBean lrb = WsTestServer.login();
		String url = WsTestServer.url();
		WsProperties wsp = new WsProperties();
		String folder = "/wsFiles" + System.nanoTime();
		WsTestServer.createFolder(lrb, "/", folder.substring(1));

		WsUploadFile upload = new WsUploadFile(lrb, wsp.getUploadUrl(), null);
		upload.setFolderId(WsTestServer.idOf(lrb, folder));
		upload.setFileName("hello.txt");
		setContent(upload, "Hello web service");
		// The id returned by the upload must be the one the new path resolves to, e.g. folder +
		// "/hello.txt".
		Long id = upload.doWs();
		assertNotNull(id);
		assertEquals(id, WsTestServer.idOf(lrb, folder + "/hello.txt"));
		assertEquals("Hello web service", download(lrb, wsp, id));

		upload = new WsUploadFile(lrb, wsp.getUploadUrl(), null);
		// Setting a file id instead of a folder id replaces the content of that file, so the same
		// id comes back and the download shows the new text.
		upload.setFileId(id);
		setContent(upload, "Second version");
		assertEquals(id, upload.doWs());
		assertEquals("Second version", download(lrb, wsp, id));
		// converted by the document service, as client/utils/test/TestConvertFileToPdfOrHtml asks
		WsDownloadFile asPdf = new WsDownloadFile(lrb, wsp.getDownloadUrl(), null);
		asPdf.setFileId(id);
		asPdf.setTargetFormat("pdf");
		try (InputStream in = asPdf.doWs()) {
			// ISO-8859-1 maps every byte to one char, so binary PDF data decodes without error and
			// the "%PDF" header can be compared.
			assertTrue(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
		}

		// an upload to a folder that was not found (its id "null") gets the error key
		HttpURLConnection missing = (HttpURLConnection) new URL(wsp.getUploadUrl() + "?action=upload&name=x.txt&folderId=null&wsSessionId="
				+ lrb.getWsSessionId()).openConnection();
		missing.setDoOutput(true);
		missing.getOutputStream().write("x".getBytes(StandardCharsets.UTF_8));
		// For a 500 answer HttpURLConnection gives the body through getErrorStream, since
		// getInputStream throws for error codes; the body must hold the error key followed by a
		// colon.
		assertEquals(500, missing.getResponseCode());
		String answer = new String(missing.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(answer.contains(WebServiceErrorKeys.TO_FOLDER_NOT_FOUND + ":"), answer);

		// a session that is not logged in gets no content
		LoginResponseBean nobody = new LoginResponseBean();
		// A session id no login has issued makes the download answer no stream, so download
		// returns null.
		nobody.setWsSessionId("WSunknown");
		assertNull(download(nobody, wsp, id));
	}

	// A download converted by the document service reads the whole content, not its first 8192 bytes
	@Test
	public void convertedDownloadHasTheWholeContent() throws Exception {
		RoiTestInstall.connect();
		LoginResponseBean lrb = WsTestServer.login();
		WsProperties wsp = new WsProperties();
		String folder = "/wsLarge" + System.nanoTime();
		WsTestServer.createFolder(lrb, "/", folder.substring(1));
		WsUploadFile upload = new WsUploadFile(lrb, wsp.getUploadUrl(), null);
		upload.setFolderId(WsTestServer.idOf(lrb, folder));
		upload.setFileName("large.txt");
		// The 20000 x characters push " the end" well past the first 8192 bytes, so finding it
		// shows the whole content was read.
		setContent(upload, "x".repeat(20000) + " the end");
		Long id = upload.doWs();

		WsDownloadFile asHtml = new WsDownloadFile(lrb, wsp.getDownloadUrl(), null);
		asHtml.setFileId(id);
		asHtml.setTargetFormat("html");
		// The HTML conversion arrives as a ZIP stream; its first entry must exist and contain the
		// end marker.
		try (ZipInputStream zip = new ZipInputStream(asHtml.doWs())) {
			assertNotNull(zip.getNextEntry());
			assertTrue(new String(zip.readAllBytes(), StandardCharsets.UTF_8).contains("the end"));
		}
	}

	/**
	 * Writes the text as UTF-8 to a temporary file, which is deleted when the JVM exits, and hands
	 * the upload a stream on it together with its length cast to int.
	 */
	static void setContent(WsUploadFile upload, String text) throws Exception {
		File f = File.createTempFile("wsupload", ".txt");
		f.deleteOnExit();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		upload.setFileInputStream(new FileInputStream(f));
		upload.setFileLength((int) f.length());
	}

	/**
	 * Returns null when the download call gives no stream, as for an unknown session; otherwise it
	 * decodes the whole body as UTF-8 and closes the stream in the finally block.
	 */
	private static String download(LoginResponseBean lrb, WsProperties wsp, Long id) throws Exception {
		WsDownloadFile download = new WsDownloadFile(lrb, wsp.getDownloadUrl(), null);
		download.setFileId(id);
		InputStream in = download.doWs();
		if (in == null)
			return null;
		try {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}
}
