/*
 * Registers six content tasks in MetaDb once for the class, each bound to a test-only file
 * extension, then uploads generated files with those extensions and checks the effects: mail
 * objects from .emltest and .msgtest, a PDF custom property and PNG and JPEG metadata copied into
 * extended attributes, and a script that sets the description. All tests share the static session
 * opened in configureTasks. Results are read right after createFile returns, so the tests rely on
 * the task having run by then.
 */
package valdator.roi.ejb.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import valdator.roi.RoiTestInstall;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.metadb.util.MetaDbUtil;

// Content tasks (MetaDb roi/control/contenttask/<name>) run on the uploaded file: mail split, PDF properties, image metadata, scripts.
public class ContentUtilsTest {

	private static final String TASKS = "MAIN_MODULE_MANAGEMENT/roi/control/contenttask";

	/**
	 * Set once in configureTasks and shared by every test.
	 */
	private static SessionController sc;

	@BeforeAll
	public static void configureTasks() throws Exception {
		sc = RoiTestInstall.connect();
		try (MetaDbUtil mdb = new MetaDbUtil(sc, TASKS)) {
			// Each task is a Class plus an Extension; the uploads below pick a task by ending
			// their file name with that extension.
			mdb.setString("EMLTEST/Class", ContentTaskEmlConverter.class.getName());
			mdb.setString("EMLTEST/Extension", ".emltest");
			mdb.setString("MSGTEST/Class", ContentTaskMsgConverter.class.getName());
			mdb.setString("MSGTEST/Extension", ".msgtest");
			mdb.setString("PDF/Class", ContentTaskPDFExtractor.class.getName());
			mdb.setString("PDF/Extension", ".pdftest");
			// DocumentProperties and ExtendedAttributeMapping are parallel arrays: entry i of the
			// first is stored under attribute i of the second, here TaskProp into taskattr.
			mdb.setStringArray("PDF/DocumentProperties", new String[] { "TaskProp" });
			mdb.setStringArray("PDF/ExtendedAttributeMapping", new String[] { "taskattr" });
			mdb.setString("PDF/OverrideOldMetaData", "false");
			mdb.setString("PNG/Class", ContentTaskImageMetaExtractor.class.getName());
			mdb.setString("PNG/Extension", ".pngtest");
			// Image properties are named as directory:tag; JPG below maps two of them, Make to
			// taskmake and Model to taskmodel.
			mdb.setStringArray("PNG/ImageMetaProperties", new String[] { "PNG-IHDR:Image Width" });
			mdb.setStringArray("PNG/ExtendedAttributeMapping", new String[] { "taskwidth" });
			mdb.setString("JPG/Class", ContentTaskImageMetaExtractor.class.getName());
			mdb.setString("JPG/Extension", ".jpgtest");
			mdb.setStringArray("JPG/ImageMetaProperties", new String[] { "Exif IFD0:Make", "Exif IFD0:Model" });
			mdb.setStringArray("JPG/ExtendedAttributeMapping", new String[] { "taskmake", "taskmodel" });
			mdb.setString("SCRIPTTEST/Class", ContentTaskScript.class.getName());
			mdb.setString("SCRIPTTEST/Extension", ".scripttest");
			// The script gets the uploaded file as object; for five bytes of content it writes "by
			// task 5".
			mdb.setString("SCRIPTTEST/Script", "object.setDescription('by task ' + object.getContentSize());");
			mdb.commit();
		}
		// the MetaDb super cache keeps a task list up to 30 s
		for (int i = 0; i < 35; i++) {
			// Polls once a second up to 35 times, longer than the 30 s cache window, and stops as
			// soon as all six task bundles are listed; if they never appear the tests still run.
			String[] tasks = MetaDbSuperCache.listSimplePropertyBundles(sc, TASKS);
			if (tasks != null && Arrays.asList(tasks).containsAll(Arrays.asList("EMLTEST", "MSGTEST", "PDF", "PNG", "JPG", "SCRIPTTEST"))) {
				break;
			}
			Thread.sleep(1000);
		}
	}

	@Test
	public void emlUploadBecomesMailObject() throws Exception {
		// A unique Message-ID lets the attribute lookup below find exactly this upload's mail.
		String messageId = "<contenttask." + System.nanoTime() + "@example.org>";
		String eml = "From: Alice <alice@example.org>\r\nTo: bob@example.org\r\nSubject: Content task mail\r\n"
				+ "Message-ID: " + messageId + "\r\nDate: Sat, 12 Dec 2026 10:00:00 +0000\r\n"
				+ "MIME-Version: 1.0\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\nHello Bob\r\n";
		FileObjectClientBean.createFile(sc, "mail.emltest", sc.getRootFolder(), new ByteArrayInputStream(eml.getBytes(StandardCharsets.UTF_8)));

		// The search is limited to the mail class, and exactly one match is expected.
		SuperObjectClientBean[] mails = sc.getSuperObjectByAttribute(sc, MailObjectClientBean.RFC822MESSAGEID_ATTRIBUTE, messageId, false,
				sc.getClassObject(MailObjectClientBean.CLASS_NAME));
		assertEquals(1, mails.length);
		assertEquals("Content task mail", ((MailObjectClientBean) mails[0]).getSubject());
	}

	@Test
	public void msgUploadWithUncompressedRtfBodyKeepsTheText() throws Exception {
		String subject = "Rtf msg " + System.nanoTime();
		// an Outlook message: its subject and an uncompressed RTF body ("MELA", checksum field 0)
		byte[] rtf = "{\\rtf1\\ansi\\ansicpg1252 Hello RTF\\par}".getBytes(StandardCharsets.US_ASCII);
		// The 16-byte header is little-endian; the first size counts everything after itself, the
		// remaining 12 header bytes plus the RTF, and the second is the RTF length alone.
		ByteBuffer body = ByteBuffer.allocate(16 + rtf.length).order(ByteOrder.LITTLE_ENDIAN);
		body.putInt(12 + rtf.length).putInt(rtf.length).put("MELA".getBytes(StandardCharsets.US_ASCII)).putInt(0).put(rtf);
		ByteArrayOutputStream msg = new ByteArrayOutputStream();
		try (POIFSFileSystem fs = new POIFSFileSystem()) {
			// The subject stream is written as UTF-16LE; the search below matches it against the
			// unique subject string.
			fs.getRoot().createDocument("__substg1.0_0037001F", new ByteArrayInputStream(subject.getBytes(StandardCharsets.UTF_16LE)));
			fs.getRoot().createDocument("__substg1.0_10090102", new ByteArrayInputStream(body.array()));
			fs.writeFilesystem(msg);
		}
		FileObjectClientBean.createFile(sc, "rtfmsg-" + System.nanoTime() + ".msgtest", sc.getRootFolder(), new ByteArrayInputStream(msg.toByteArray()));

		SuperObjectClientBean[] mails = sc.getSuperObjectByAttribute(sc, MailObjectClientBean.SUBJECT_ATTRIBUTE, subject, false,
				sc.getClassObject(MailObjectClientBean.CLASS_NAME));
		assertEquals(1, mails.length);
		// The first mail body is read back as UTF-8 and must still hold the RTF text.
		try (InputStream in = ((FileObjectClientBean) ((MailObjectClientBean) mails[0]).getMailBodies()[0]).getContentStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Hello RTF"));
		}
	}

	@Test
	public void pdfUploadCopiesDocumentPropertiesToAttributes() throws Exception {
		String value = "pdf" + System.nanoTime();
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		try (PDDocument doc = new PDDocument()) {
			doc.addPage(new PDPage());
			doc.getDocumentInformation().setCustomMetadataValue("TaskProp", value);
			doc.save(pdf);
		}
		FileObjectClientBean file = FileObjectClientBean.createFile(sc, "contenttask-" + System.nanoTime() + ".pdftest", sc.getRootFolder(),
				new ByteArrayInputStream(pdf.toByteArray()));
		// The object is fetched again by id so the attribute written by the task is seen, not the
		// state of the local bean.
		assertEquals(value, sc.getGlobalObjectById(file.getId()).getExtendedAttribute("taskattr").getString());
	}

	@Test
	public void scriptTaskRunsOnUploadedObject() throws Exception {
		// Five bytes of content make getContentSize return 5, giving "by task 5".
		FileObjectClientBean file = FileObjectClientBean.createFile(sc, "contenttask-" + System.nanoTime() + ".scripttest", sc.getRootFolder(),
				new ByteArrayInputStream("12345".getBytes()));
		assertEquals("by task 5", sc.getGlobalObjectById(file.getId()).getDescription());
	}

	@Test
	public void imageUploadGetsImageMetadataAttributes() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 3-by-2 image, so the stored width is 3, read back as the double 3.0.
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
		FileObjectClientBean file = FileObjectClientBean.createFile(sc, "contenttask-" + System.nanoTime() + ".pngtest", sc.getRootFolder(),
				new ByteArrayInputStream(png.toByteArray()));
		assertEquals(3.0, sc.getGlobalObjectById(file.getId()).getExtendedAttribute("taskwidth").getDouble());
	}

	@Test
	public void jpegUploadGetsExifMakeAndModel() throws Exception {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		byte[] plain = jpeg.toByteArray();
		// an Exif segment (APP1) after the start marker: a big-endian TIFF header and IFD0 with Make and Model
		byte[] make = "TaskCam\0".getBytes(StandardCharsets.US_ASCII), model = "Model 18\0".getBytes(StandardCharsets.US_ASCII);
		// Size: 8 header bytes, a 2-byte entry count, two 12-byte entries and a 4-byte next-IFD
		// offset make 38, plus 8 bytes of make and 9 of model, 55 in all.
		ByteBuffer tiff = ByteBuffer.allocate(8 + 2 + 2 * 12 + 4 + make.length + model.length);
		// Big-endian marker, magic 42, IFD0 at offset 8, and two entries.
		tiff.put(new byte[] { 'M', 'M', 0, 42 }).putInt(8).putShort((short) 2);
		// Type 2 is ASCII; the count includes the trailing zero and the string starts at 38, right
		// after the IFD.
		tiff.putShort((short) 0x010F).putShort((short) 2).putInt(make.length).putInt(38);
		// The model string follows the make, at 38 + 8 = 46.
		tiff.putShort((short) 0x0110).putShort((short) 2).putInt(model.length).putInt(38 + make.length);
		// A next-IFD offset of 0 ends the chain, then the two strings are appended.
		tiff.putInt(0).put(make).put(model);
		ByteArrayOutputStream exif = new ByteArrayOutputStream();
		exif.write(plain, 0, 2);
		// The segment length counts its own 2 bytes and the 6-byte Exif header plus the TIFF
		// block: 8 + 55 = 63, written high byte first.
		int len = 8 + tiff.capacity();
		exif.write(new byte[] { (byte) 0xFF, (byte) 0xE1, (byte) (len >> 8), (byte) len, 'E', 'x', 'i', 'f', 0, 0 });
		exif.write(tiff.array());
		// The rest of the original JPEG follows the inserted segment unchanged.
		exif.write(plain, 2, plain.length - 2);
		FileObjectClientBean file = FileObjectClientBean.createFile(sc, "contenttask-" + System.nanoTime() + ".jpgtest", sc.getRootFolder(),
				new ByteArrayInputStream(exif.toByteArray()));
		// The trailing zeros are not part of the stored strings.
		assertEquals("TaskCam", sc.getGlobalObjectById(file.getId()).getExtendedAttribute("taskmake").getString());
		assertEquals("Model 18", sc.getGlobalObjectById(file.getId()).getExtendedAttribute("taskmodel").getString());
	}
}
