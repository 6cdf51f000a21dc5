package valdator.documentservice.client.common;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.util.PDFTextStripper;
import org.apache.poi.POITextExtractor;
import org.apache.poi.extractor.ExtractorFactory;

import valdator.agceptit.metadb.client.common.MetaDb;

/**
 * Stands in for the maker's document-service client (valdator.documentservice.client.common.DocumentServiceWSUtils):
 * runs a conversion service of the document service. A service is the MetaDb bundle
 * MAIN_MODULE_MANAGEMENT/documentservice/control/services/&lt;name&gt; with the entries class and
 * ParameterValues (source format, target format). The conversion runs in this JVM: the text is taken
 * from PDF by PDFBox, from Office formats by POI, from TXT as it is; it is written as TXT (UTF-8), as PDF
 * (PDFBox; a PDF source is copied) or as HTML (a zip holding index.html).
 */
public class DocumentServiceWSUtils {

	private static final String SERVICES = "MAIN_MODULE_MANAGEMENT/documentservice/control/services/";

	/**
	 * The conversions run in this JVM, on this machine.
	 */
	public String getDefaultServer() {
		return "localhost";
	}

	/**
	 * True if the service is defined in the MetaDb and its target format is one written here.
	 */
	public boolean checkServiceAvailable(MetaDb metaDb, String server, String serviceName) throws Exception {
		if (metaDb.getString(SERVICES + serviceName + "/class") == null) {
			return false;
		}
		String[] formats = getFormats(metaDb, serviceName);
		return formats != null && isTarget(formats[1]);
	}

	public void convertFile(MetaDb metaDb, String server, String serviceName, File in, File out) throws Exception {
		try (InputStream is = new FileInputStream(in)) {
			convertFile(metaDb, server, serviceName, is, in.length(), out);
		}
	}

	/**
	 * Converts size bytes read from is into the file out.
	 */
	public void convertFile(MetaDb metaDb, String server, String serviceName, InputStream is, long size, File out) throws Exception {
		String[] formats = getFormats(metaDb, serviceName);
		if (formats == null || !isTarget(formats[1])) {
			throw new Exception("Document service not defined: " + SERVICES + serviceName);
		}
		byte[] data = is.readNBytes(size < 0 || size > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) size);
		String source = formats[0];
		String target = formats[1];
		if (target.equalsIgnoreCase("pdf") && source.equalsIgnoreCase("pdf")) {
			Files.write(out.toPath(), data);
			return;
		}
		String text = getText(source, data);
		if (target.equalsIgnoreCase("txt")) {
			Files.write(out.toPath(), text.getBytes(StandardCharsets.UTF_8));
		}
		else if (target.equalsIgnoreCase("pdf")) {
			writePdf(text, out);
		}
		else {
			try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(out))) {
				zos.putNextEntry(new ZipEntry("index.html"));
				String html = "<html><head><meta charset=\"UTF-8\"></head><body><pre>" + escape(text) + "</pre></body></html>";
				zos.write(html.getBytes(StandardCharsets.UTF_8));
				zos.closeEntry();
			}
		}
	}

	/**
	 * Source and target format from the service's ParameterValues, or null.
	 */
	private String[] getFormats(MetaDb metaDb, String serviceName) throws Exception {
		String[] values = metaDb.getSimplePropertyValue(SERVICES + serviceName + "/ParameterValues");
		if (values == null || values.length < 2 || values[0] == null || values[1] == null) {
			return null;
		}
		return new String[] { values[0].trim(), values[1].trim() };
	}

	private boolean isTarget(String format) {
		return format.equalsIgnoreCase("txt") || format.equalsIgnoreCase("pdf") || format.equalsIgnoreCase("html");
	}

	private String getText(String source, byte[] data) throws Exception {
		if (source.equalsIgnoreCase("txt")) {
			return new String(data, StandardCharsets.UTF_8);
		}
		if (source.equalsIgnoreCase("pdf")) {
			try (PDDocument doc = PDDocument.load(new ByteArrayInputStream(data))) {
				return new PDFTextStripper().getText(doc);
			}
		}
		try (POITextExtractor extractor = ExtractorFactory.createExtractor(new ByteArrayInputStream(data))) {
			return extractor.getText();
		}
	}

	/**
	 * The text in Helvetica 10pt on A4 pages, long lines wrapped; characters outside Latin-1 become '?'.
	 */
	private void writePdf(String text, File out) throws Exception {
		final int charsPerLine = 95;
		final int linesPerPage = 64;
		try (PDDocument doc = new PDDocument()) {
			PDPageContentStream cs = null;
			int line = linesPerPage;
			for (String para : text.replace("\r\n", "\n").replace('\r', '\n').split("\n", -1)) {
				do {
					String part = para.length() > charsPerLine ? para.substring(0, charsPerLine) : para;
					para = para.substring(part.length());
					if (line == linesPerPage) {
						if (cs != null) {
							cs.endText();
							cs.close();
						}
						PDPage page = new PDPage(PDPage.PAGE_SIZE_A4);
						doc.addPage(page);
						cs = new PDPageContentStream(doc, page);
						cs.beginText();
						cs.setFont(PDType1Font.HELVETICA, 10);
						cs.moveTextPositionByAmount(50, 800);
						line = 0;
					}
					StringBuilder sb = new StringBuilder(part.length());
					for (char c : part.toCharArray()) {
						sb.append(c < 32 || c > 255 ? (c == '\t' ? ' ' : '?') : c);
					}
					cs.drawString(sb.toString());
					cs.moveTextPositionByAmount(0, -12);
					line++;
				}
				while (para.length() > 0);
			}
			if (cs == null) {
				doc.addPage(new PDPage(PDPage.PAGE_SIZE_A4));
			}
			else {
				cs.endText();
				cs.close();
			}
			try (OutputStream os = new FileOutputStream(out)) {
				doc.save(os);
			}
		}
	}

	private String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
