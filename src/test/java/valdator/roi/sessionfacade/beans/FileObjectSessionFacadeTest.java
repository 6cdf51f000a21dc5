/*
 * Tests file content storage through FileObjectClientBean and FileObjectSessionFacade. It covers
 * writing content and reading it back, a facade update whose content stream fails, random-access
 * overwrite and truncation, and two random-access writers on different blocks. It also covers a
 * file whose format was cleared in the database getting a format again. Each test reloads the
 * object by id before asserting, so it checks stored state instead of the bean it wrote with.
 */
package valdator.roi.sessionfacade.beans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.jupiter.api.Test;

import valdator.roi.RoiTestInstall;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FormatObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.DataBaseProperties;
import valdator.roi.ejb.common.DbRandomAccessFile;
import valdator.roi.ejb.common.SessionController;

// Write content to a new file object through the session facade and read it back.
public class FileObjectSessionFacadeTest {

	@Test
	public void contentIsWrittenAndReadBack() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		FolderObjectClientBean root = sc.getRootFolder();
		String text = "Hello content " + System.nanoTime();
		FileObjectClientBean file = FileObjectClientBean.createFile(sc, "facade-" + System.nanoTime() + ".txt", root,
				new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
		FileObjectClientBean again = (FileObjectClientBean) sc.getGlobalObjectById(file.getId());
		// The text is ASCII, so its character count equals the byte count that getContentSize
		// reports.
		assertEquals(text.length(), again.getContentSize());
		try (InputStream in = again.getContentStream()) {
			assertEquals(text, new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		sc.disconnect();
	}

	@Test
	public void secondUpdateOnTheSameFacadeIsUndoneWhenItsContentFails() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		FileObjectClientBean file = FileObjectClientBean.createFile(sc, "facade-twice-" + System.nanoTime() + ".txt", sc.getRootFolder(),
				new ByteArrayInputStream("first".getBytes(StandardCharsets.UTF_8)));
		// The same facade serves both updates, and the first one sets a description and new
		// content together.
		FileObjectSessionFacade facade = new FileObjectSessionFacade(sc);
		facade.setGlobalObject(file);
		facade.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, "first update");
		facade.setContentStream(new ByteArrayInputStream("second".getBytes(StandardCharsets.UTF_8)));
		// After this update the file holds the description "first update" and the content
		// "second".
		facade.update();
		// the next upload breaks off while its content is read: its description change must not stay
		facade.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, "second update");
		// A stream whose first read throws makes the second update fail while its content is
		// transferred.
		facade.setContentStream(new InputStream() {
			public int read() throws IOException {
				throw new IOException("upload broken off");
			}
		});
		assertThrows(Exception.class, facade::update);
		FileObjectClientBean again = (FileObjectClientBean) sc.getGlobalObjectById(file.getId());
		// Both results of the first update remain: the failed update's description is not stored,
		// and the content is still "second".
		assertEquals("first update", again.getDescription());
		assertEquals("second", again.getContentString());
	}

	@Test
	public void randomAccessWritesAndTruncatesStoredContent() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		FileObjectClientBean file = FileObjectClientBean.createFile(sc, "facade-raf-" + System.nanoTime() + ".txt", sc.getRootFolder(),
				new ByteArrayInputStream("Hello world".getBytes(StandardCharsets.UTF_8)));
		try (DbRandomAccessFile raf = file.getRandomAccessFile()) {
			// Offset 6 is just past "Hello ", so the five bytes of "there" replace "world" and the
			// size stays 11.
			raf.seek(6);
			raf.write("there".getBytes(StandardCharsets.UTF_8));
		}
		FileObjectClientBean again = (FileObjectClientBean) sc.getGlobalObjectById(file.getId());
		assertEquals("Hello there", again.getContentString());
		try (DbRandomAccessFile raf = again.getRandomAccessFile()) {
			// The content is cut after "Hello"; the reload after the try block must see the
			// shorter length.
			raf.setLength(5);
		}
		again = (FileObjectClientBean) sc.getGlobalObjectById(file.getId());
		assertEquals(5, again.getContentSize());
		assertEquals("Hello", again.getContentString());
	}

	@Test
	public void pendingWriteSurvivesAnotherWritersCommit() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		// The transfer buffer size serves as the block size. Content twice that long spans two
		// blocks, so writes at offset 0 and at blockSize fall into different blocks.
		int blockSize = new DataBaseProperties().getContentTransferBufferSize();
		FileObjectClientBean file = FileObjectClientBean.createFile(sc, "raf2-" + System.nanoTime() + ".txt", sc.getRootFolder(),
				new ByteArrayInputStream(new byte[2 * blockSize]));
		// two writers on different blocks; the second one commits while the first still holds its block
		try (DbRandomAccessFile first = file.getRandomAccessFile()) {
			// The first writer leaves its position at 1, so the later "E" lands at offset 1, as
			// the "JE" assertion shows.
			first.write("J".getBytes(StandardCharsets.UTF_8));
			// The second writer is opened on a freshly loaded bean of the same file, and it is
			// closed before the first writer writes again.
			try (DbRandomAccessFile second = ((FileObjectClientBean) sc.getGlobalObjectById(file.getId())).getRandomAccessFile()) {
				second.seek(blockSize);
				second.write("there".getBytes(StandardCharsets.UTF_8));
			}
			first.write("E".getBytes(StandardCharsets.UTF_8));
		}
		byte[] stored;
		try (InputStream in = ((FileObjectClientBean) sc.getGlobalObjectById(file.getId())).getContentStream()) {
			stored = in.readAllBytes();
		}
		// Bytes 0 and 1 must show both of the first writer's writes.
		assertEquals("JE", new String(stored, 0, 2, StandardCharsets.UTF_8));
		// The five bytes starting at blockSize must show the second writer's text; all other bytes
		// stay zero from the initial content.
		assertEquals("there", new String(stored, blockSize, 5, StandardCharsets.UTF_8));
	}

	@Test
	public void fileWithoutFormatGetsAFormat() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		// The file is created with null content.
		FileObjectClientBean file = FileObjectClientBean.createFile(sc, "facade-noformat-" + System.nanoTime() + ".txt", sc.getRootFolder(), null);
		// a file stored without a format, as one created while no format resolved for its name
		try (Connection conn = new ConnectionUtils().getConnection();
				PreparedStatement ps = conn.prepareStatement("update FILEOBJECT set FORMATOBJECT=null where ID=?")) {
			// The update clears FORMATOBJECT for this file's row only, directly in the database
			// and bypassing the bean layer.
			ps.setLong(1, file.getId());
			ps.executeUpdate();
		}
		file = (FileObjectClientBean) sc.getGlobalObjectById(file.getId());
		// The reloaded bean reports no format.
		assertNull(file.getFormat());
		// The txt format is resolved from a sample file name with the same extension.
		FormatObjectClientBean txt = sc.getFormatByFileName("a.txt");
		file.setFormat(txt);
		// The format must be stored, so a fresh load returns the id of the txt format.
		assertEquals(txt.getId(), ((FileObjectClientBean) sc.getGlobalObjectById(file.getId())).getFormat().getId());
	}
}
