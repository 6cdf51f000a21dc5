/*
 * Converts an Outlook MSG file, read as a POIFS compound document, into a MIME message that is
 * either returned as a string or written to a temporary file. Both public entry points open the
 * file system and pass its root to parseMsgRecursive. That method walks the property streams by
 * the last eight characters of each name, collects the sender, recipients, headers and bodies, and
 * hands attachment folders to parseAttachmentFolder, which calls parseMsgRecursive again for
 * embedded messages. Attachment data is spooled to temporary files listed in tmpFilePool, which
 * the entry points delete after the message has been written. RTF bodies pass through parseRTF,
 * which decompresses them and converts them to HTML.
 */
package valdator.roi.parser.mail;

import valdator.commons.string.ByteBuffer;
import valdator.commons.string.Encoding;
import valdator.commons.string.StringConverterUtils;
import valdator.commons.utils.MapBuilder;
import valdator.roi.parser.mail.internet.MsgMimeMessage;
import valdator.roi.parser.mail.rtf.Rtf2Html;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.rtf.RTFEditorKit;

import org.apache.poi.hsmf.MAPIMessage;
import org.apache.poi.hsmf.datatypes.Chunk;
import org.apache.poi.hsmf.datatypes.RecipientChunks;
import org.apache.poi.hsmf.datatypes.StringChunk;
import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import org.apache.poi.poifs.filesystem.Entry;
import org.apache.poi.poifs.filesystem.EntryUtils;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.util.StringUtil;

/**
 * Parse an MSG file (outlook format) and create an mime message.
 */
public class MsgParser {

	/**
	 * Result of parseRTF. data holds the converted HTML bytes, or the decompressed RTF if the
	 * Swing conversion throws. codePage is the RTF's ANSI code page, or -1 when data is already
	 * UTF-8 from Rtf2Html.
	 */
	private static class RtfInfo {
		private int codePage;
		private byte[] data;
	}

	/**
	 * Temporary attachment files created during one parse. They back each attachment's
	 * FileDataSource, so they must exist until writeTo has run; the finally blocks of parse and
	 * parseAsTmpFile delete them.
	 */
	private final Vector<File> tmpFilePool = new Vector<File>();
	/**
	 * Shared by all instances and incremented only through the synchronized getCounter, so temp
	 * file names created in the same millisecond still differ.
	 */
	private static long globalCounter = 0;

	/**
	 * When true, debug prints traces to standard output, and parseMsgRecursive also reads and logs
	 * every property it does not handle.
	 */
	public static boolean debug = false;

	/**
	 * Preloaded into the decompression buffer before the compressed RTF is expanded, so
	 * back-references can point into it; its exact bytes and length therefore shape the output. It
	 * is cut off again after decompression.
	 */
	private static final String COMPRESSED_RTF_HEADER = "{\\rtf1\\ansi\\mac"
			+ "\\deff0\\deftab720{\\fonttbl;}{\\f0\\fnil \\froman \\fswiss "
			+ "\\fmodern \\fscript \\fdecor MS Sans SerifSymbolArialTime"
			+ "s New RomanCourier{\\colortbl\\red0\\green0\\blue0\n\r"
			+ "\\par \\pard\\plain\\f0\\fs20" + "\\b\\i\\u\\tab\\tx";
	/**
	 * Each occurrence found by ByteBuffer.replace is swapped for RTF_PAR before the RTF is given
	 * to RTFEditorKit.
	 */
	private static final byte[] RTF_LINE = { 0x5C, 0x6C, 0x69, 0x6E, 0x65 }; // "\line"
	private static final byte[] RTF_PAR = { 0x5C, 0x70, 0x61, 0x72 }; // "\par"
	private static final byte[] RTF_FROMHTML = { 0x5C, 0x66, 0x72, 0x6F, 0x6D,
			0x68, 0x74, 0x6D, 0x6C }; // "\fromhtml"
	/**
	 * Searched for by getRtfEncoding; its length of 8 is the offset added to reach the number that
	 * follows it.
	 */
	private static final byte[] RTF_ANSICPG = { 0x5C, 0x61, 0x6E, 0x73, 0x69,
			0x63, 0x70, 0x67 }; // "\ansicpg"

	/**
	 * Possible sender address fields, ordered by priority.
	 */
	private static final Map<String, Integer> FROM_ADDRESS_FIELD = new MapBuilder<String, Integer>()
			.add("0C1F", 0)
			.add("5D01", 1)
			.add("5D02", 2)
			.add("5D0A", 3)
			.add("0042", 4)
			.add("5D0B", 5).build();

	/**
	 * Constructor.
	 */
	public MsgParser() {
	}

	/**
	 * Returns the whole MIME message as a string built from writeTo's bytes, or null if anything
	 * throws. Whether parsing succeeds or fails, the pooled temp files are deleted and the input
	 * stream is closed, with errors ignored. Each call creates a Session from the system
	 * properties.
	 */
	public String parse(InputStream is) {
		MsgMimeMessage mimeMessage = null;
		ByteArrayOutputStream contentOutput;
		String mimeString = null;

		try {
			// parse mail
			Properties props = System.getProperties();
			Session session = Session.getInstance(props, null);
			session.setDebug(false);

			// Parsing starts at the root with requireContent false, so a top-level message without
			// any body still yields an empty text body.
			POIFSFileSystem fs = new POIFSFileSystem(is);
			mimeMessage = parseMsgRecursive(fs, fs.getRoot(), session, false);

			// saveChanges runs before writeTo so that the MIME headers match the parts that were
			// added.
			mimeMessage.saveChanges();
			contentOutput = new ByteArrayOutputStream();
			mimeMessage.writeTo(contentOutput);
			contentOutput.close();

			// Turns the written bytes into text using the platform default charset.
			mimeString = new String(contentOutput.toByteArray());

		} catch (Exception e) {
			e.printStackTrace(System.err);

		} finally {
			// cleanup
			int len = tmpFilePool.size();
			// Attachment temp files are needed only while writeTo streams them, so they are
			// removed here; delete failures are ignored.
			for (int i = 0; i < len; i++) {
				try {
					File f = tmpFilePool.elementAt(i);
					f.delete();
				} catch (Exception e) {
				}
			}

			// close is
			try {
				is.close();
			} catch (Exception e) {
			}
		}

		return mimeString;
	}

	/**
	 * Runs the same pipeline as parse, but streams the message into a new file in the working
	 * directory, named from the current time and getCounter, and returns that file. On any
	 * exception the partly written file is deleted and null is returned.
	 */
	public File parseAsTmpFile(InputStream is) {
		File tmpFile = null;
		FileOutputStream fos = null;

		try {
			// parse mail
			Properties props = System.getProperties();
			Session session = Session.getInstance(props, null);
			session.setDebug(false);

			POIFSFileSystem fs = new POIFSFileSystem(is);
			MsgMimeMessage mimeMessage = parseMsgRecursive(fs, fs.getRoot(),
					session, false);

			mimeMessage.saveChanges();
			tmpFile = new File("tmpmail_" + System.currentTimeMillis() + "_"
					+ getCounter());
			fos = new FileOutputStream(tmpFile);
			mimeMessage.writeTo(fos);

		} catch (Exception e) {
			e.printStackTrace(System.err);
			// tmpFile is non-null only once the file name has been chosen, so this branch closes
			// and removes a partly written file.
			if (tmpFile != null) {
				try {
					fos.close();
				} catch (Exception e2) {
				}
				tmpFile.delete();
				tmpFile = null;
			}

		} finally {
			// cleanup
			int len = tmpFilePool.size();
			for (int i = 0; i < len; i++) {
				try {
					File f = tmpFilePool.elementAt(i);
					f.delete();
				} catch (Exception e) {
				}
			}

			// close os
			try {
				// Closes the output stream on the success path as well.
				fos.close();
			} catch (Exception e) {
			}

			// close is
			try {
				is.close();
			} catch (Exception e) {
			}
		}

		return tmpFile;
	}

	/**
	 * Builds one MsgMimeMessage from dir. A single pass over its entries collects the values,
	 * which are then applied in a fixed order: raw internet headers, message id, subject,
	 * In-Reply-To, sender, TO/CC/BCC from the MAPI display lists, date and finally the body parts.
	 * When requireContent is true and no body or attachment was found, null is returned instead of
	 * an empty message.
	 */
	private MsgMimeMessage parseMsgRecursive(POIFSFileSystem fs,
			DirectoryEntry dir, Session session, boolean requireContent)
			throws Exception {
		String subject = null;
		String header = null;
		String messageId = null;
		String fromAddress = null;
		// A lower value means a higher priority. Starting at MAX_VALUE lets the first sender field
		// containing '@' win; later fields replace it only if they have a smaller priority in
		// FROM_ADDRESS_FIELD.
		int fromAddressPriority = Integer.MAX_VALUE;
		String toAddress = null;
		String ccAddress = null;
		String bccAddress = null;
		String inReplyTo = null;
		// Filled by parseRecipients with a display name to address pair for each recipient folder.
		Hashtable<String, String> addressContainer = new Hashtable<String, String>();
		Multipart multiPart = null;

		MAPIMessage mapiMsg = new MAPIMessage(fs);
		// Missing chunks yield null instead of throwing, hence the null check on the message date
		// below.
		mapiMsg.setReturnNullOnMissingChunk(true);
		Date date = null;
		if (mapiMsg.getMessageDate() != null) {
			date = mapiMsg.getMessageDate().getTime();
		}

		// Bodies are kept in separate lists so they can be appended after the attachments in a
		// chosen order: RTF only when no HTML body exists, then HTML, then plain text.
		List<MimeBodyPart> bodyPartsHtml = new ArrayList<MimeBodyPart>();
		List<MimeBodyPart> bodyPartsText = new ArrayList<MimeBodyPart>();
		List<MimeBodyPart> bodyPartsRTF = new ArrayList<MimeBodyPart>();

		Iterator<Entry> iter = dir.getEntries();
		while (iter.hasNext()) {
			Entry entry = iter.next();
			if (entry.isDirectoryEntry()) {
				// Each recipient sub-folder is read by parseRecipients.
				if (entry.getName().startsWith("__recip_version1.0_")) {
					parseRecipients((DirectoryEntry) entry, addressContainer);
					continue;
				}

				// Each attachment folder becomes one body part added straight to multiPart, so
				// attachments come before the body parts appended after the loop. A folder that
				// yields null is skipped.
				if (entry.getName().startsWith("__attach_version1.0_")) {
					MimeBodyPart attaBodyPart = parseAttachmentFolder(
							(DirectoryEntry) entry, session);
					if (attaBodyPart != null) {
						if (multiPart == null) {
							multiPart = new MimeMultipart();
						}
						multiPart.addBodyPart(attaBodyPart);
					}
					continue;
				}

				continue;
			}

			if (!entry.isDocumentEntry()) {
				continue;
			}

			DocumentEntry docEntry = (DocumentEntry) entry;
			// The property and value type are taken from the last eight characters of the name, so
			// shorter names cannot be split and are skipped.
			if (docEntry.getName().length() < 8) {
				continue;
			}

			// Example: a name ending in "0037001F" splits into property "0037" and value type
			// "001F", which parseValue reads as UTF-16LE.
			String info = docEntry.getName()
					.substring(docEntry.getName().length() - 8).toUpperCase();
			String docProperty = info.substring(0, 4);
			String docEncoding = info.substring(4);

			if (docProperty.equals("0037")) {
				// subject
				subject = mapiMsg.getSubject();
				subject = subject.trim();

				if (debug) {
					debug("subject: " + subject);
				}

				continue;
			}

			// retrieve sender
			if (FROM_ADDRESS_FIELD.containsKey(docProperty)) {
				// Example: if "5D01" (priority 1) has been taken, a later "0C1F" (priority 0)
				// replaces it, while a later "0042" (priority 4) is not even read.
				int priority = FROM_ADDRESS_FIELD.get(docProperty);

				if (priority < fromAddressPriority) {
					String address = (String) parseValue(docEntry, docEncoding);
					// A value without '@' leaves the earlier candidate and its priority unchanged.
					if (address.contains("@")) {
						fromAddress = address.trim();
						fromAddressPriority = priority;

						if (debug) {
							debug("fromAddress: " + fromAddress + " ("
									+ docProperty + ")");
						}
					}
				}

				continue;
			}

			// Read failures for this property are swallowed, so In-Reply-To is simply left out.
			if (docProperty.equals("1042")) {
				try {
					inReplyTo = (String) parseValue(docEntry, docEncoding);
				} catch (Exception e) {
				}
				continue;
			}

			if (docProperty.equals("007D")) {
				// Internet header
				header = (String) parseValue(docEntry, docEncoding);
				continue;
			}

			if (docProperty.equals("0E02")) {
				// BCC
				bccAddress = (String) parseValue(docEntry, docEncoding);
				bccAddress = bccAddress.trim();
				continue;
			}

			if (docProperty.equals("0E03")) {
				// CC
				ccAddress = (String) parseValue(docEntry, docEncoding);
				ccAddress = ccAddress.trim();
				continue;
			}

			if (docProperty.equals("0E04")) {
				// TO
				toAddress = (String) parseValue(docEntry, docEncoding);
				toAddress = toAddress.trim();

				if (debug) {
					debug("toAddress: " + toAddress);
				}

				continue;
			}

			if (docProperty.equals("1000")) {
				// Message body
				String body = (String) parseValue(docEntry, docEncoding);
				// An empty plain-text body adds no part. multiPart is created here because its
				// existence later decides between setText("") and setContent.
				if (body != null && body.length() > 0) {
					if (debug) {
						debug("PART: body text");
					}

					if (multiPart == null) {
						multiPart = new MimeMultipart();
					}

					MimeBodyPart bodyPart = new MimeBodyPart();
					// Stored as UTF-8 because parseValue has already decoded the stream into a
					// Java string.
					bodyPart.setText(body, "UTF-8");
					bodyPartsText.add(bodyPart);
					if (debug) {
						debug("body: " + body);
					}
				}
				continue;
			}

			if (docProperty.equals("1009")) {
				// RTF message body
				byte[] rtf = (byte[]) parseValue(docEntry, docEncoding);
				// parseRTF returns null for an inconsistent header and null data for a too-short
				// stream; either way this body is dropped.
				RtfInfo rtfInfo = parseRTF(rtf);
				if (rtfInfo == null || rtfInfo.data == null) {
					continue;
				}
				// A codePage of -1 marks data already produced as UTF-8 by Rtf2Html; otherwise the
				// RTF's ANSI code page chooses the charset used to read the HTML bytes.
				Charset sourceEncoding = rtfInfo.codePage < 0 ? StandardCharsets.UTF_8
						: Encoding.codePageToEncoding(rtfInfo.codePage);
				String body = Encoding.getHtmlWithEncoding(rtfInfo.data,
						sourceEncoding, null);

				// Empty conversion results are dropped, just like empty plain-text bodies.
				if (body.length() > 0) {
					if (multiPart == null) {
						multiPart = new MimeMultipart();
					}

					MimeBodyPart bodyPart = new MimeBodyPart();
					bodyPart.setContent(body, "text/html; charset="
							+ Encoding.DEFAULT_CHARSET.name());
					bodyPartsRTF.add(bodyPart);
				}
				continue;
			}

			if (docProperty.equals("1013")) {
				// HTML message body
				byte[] bytes = StringConverterUtils
						.toByteArray(new DocumentInputStream(docEntry));
				// The HTML stream is read as raw bytes and passed on with null as the source
				// encoding.
				if (bytes.length > 0) {
					String body = Encoding.getHtmlWithEncoding(bytes, null,
							null);

					if (multiPart == null) {
						multiPart = new MimeMultipart();
					}
					MimeBodyPart bodyPart = new MimeBodyPart();
					bodyPart.setContent(body, "text/html; charset="
							+ Encoding.DEFAULT_CHARSET.name());
					bodyPartsHtml.add(bodyPart);
				}
				continue;
			}

			if (docProperty.equals("1035")) {
				// Message ID
				messageId = (String) parseValue(docEntry, docEncoding);
				messageId = messageId.trim();
				continue;
			}

			// Any other property is read only in debug mode, and only to log it; otherwise it is
			// ignored.
			if (debug) {
				Object val = parseValue(docEntry, docEncoding);
				debug("unsupported: " + docProperty + "/" + docEncoding + ": "
						+ val);
			}
		}

		MsgMimeMessage message = new MsgMimeMessage(session);

		// A CRLF is appended so that the last header line is terminated, and the text is turned
		// into ISO-8859-1 bytes for InternetHeaders.
		if (header != null) {
			// internet headers
			InternetHeaders ih = new InternetHeaders(
					StringConverterUtils.toStream(header + "\r\n",
							StandardCharsets.ISO_8859_1));
			Enumeration<?> headerEnum = ih.getAllHeaderLines();
			while (headerEnum.hasMoreElements()) {
				String headerLine = (String) headerEnum.nextElement();
				// The lowercased copy is used only for matching; the original line is the one that
				// gets added.
				String hl = headerLine.toLowerCase();
				// prevent that the headers override our address headers...
				if (!hl.startsWith("to: ") && !hl.startsWith("cc: ")
						&& !hl.startsWith("bcc: ") && !hl.startsWith("from: ")) {
					message.addHeaderLine(headerLine);
				}
			}
		}

		if (messageId != null) {
			// Message id
			message.setMessageID(messageId);
		}

		if (subject != null) {
			message.setSubject(subject);
		}

		if (inReplyTo != null) {
			message.setHeader("In-Reply-To", inReplyTo);
		}

		// fromAddress
		InternetAddress addr = null;
		// With an address, the MAPI display name becomes the personal part. Without one, the
		// sender gets an empty address that carries only the display name.
		if (fromAddress != null && fromAddress.indexOf("@") != -1) {
			addr = new InternetAddress(fromAddress, mapiMsg.getDisplayFrom());
		} else {
			// no address?
			String dFrom = mapiMsg.getDisplayFrom();
			if (debug) {
				debug("Fromaddress (mapi): " + dFrom);
			}
			addr = new InternetAddress("", dFrom);
		}
		if (debug) {
			debug("Fromaddress: " + fromAddress + " -> " + addr + ", "
					+ addr.getPersonal());
		}
		message.setFrom(addr);

		String[] repList = null;
		// Both recipient arrays are optional; if either is null, getToAddresses falls back to
		// name-only addresses.
		try {
			repList = mapiMsg.getRecipientEmailAddressList();
		} catch (Exception e) {
		}

		String[] nameList = null;
		try {
			nameList = mapiMsg.getRecipientNamesList();
		} catch (Exception e) {
		}

		String toName = mapiMsg.getDisplayTo();

		Map<String, String> mailAdrMapping = new HashMap<String, String>();
		// For each recipient, maps the lowercased string chunk containing "/cn=" to the lowercased
		// chunk containing '@' (the last such chunk wins). getToAddresses uses this map to replace
		// a directory-style address with one that contains '@'.
		RecipientChunks[] recps = mapiMsg.getRecipientDetailsChunks();
		for (RecipientChunks chunks : recps) {
			Chunk[] allChunks = chunks.getAll();

			String mailAddress = null;
			String cnName = null;
			for (Chunk chunk : allChunks) {
				if (chunk instanceof StringChunk) {
					StringChunk stringChunk = (StringChunk) chunk;
					String ls = stringChunk.getValue().toLowerCase();
					if (ls.indexOf("/cn=") != -1) {
						cnName = ls;
					} else if (ls.indexOf("@") != -1) {
						mailAddress = ls;
					}
				}
			}

			if (cnName != null && mailAddress != null) {
				mailAdrMapping.put(cnName, mailAddress);
				if (debug) {
					debug("adr mapping: " + cnName + " = " + mailAddress);
				}
			}
		}

		// The same recipient arrays serve TO, CC and BCC; only the display string that selects
		// which names to look up differs. A null result, meaning no display string, adds no
		// header.
		ArrayList<InternetAddress> correctToAddresses = getToAddresses(
				mailAdrMapping, repList, nameList, toName);
		if (correctToAddresses != null) {
			int len = correctToAddresses.size();
			InternetAddress[] addrs = new InternetAddress[len];
			for (int i = 0; i < len; i++) {
				addrs[i] = correctToAddresses.get(i);
			}
			message.addRecipients(Message.RecipientType.TO, addrs);
		}

		ArrayList<InternetAddress> correctCcAddresses = getToAddresses(
				mailAdrMapping, repList, nameList, mapiMsg.getDisplayCC());
		if (correctCcAddresses != null) {
			int len = correctCcAddresses.size();
			InternetAddress[] addrs = new InternetAddress[len];
			for (int i = 0; i < len; i++) {
				addrs[i] = correctCcAddresses.get(i);
			}
			message.addRecipients(Message.RecipientType.CC, addrs);
		}

		ArrayList<InternetAddress> correctBccAddresses = getToAddresses(
				mailAdrMapping, repList, nameList, mapiMsg.getDisplayBCC());
		if (correctBccAddresses != null) {
			int len = correctBccAddresses.size();
			InternetAddress[] addrs = new InternetAddress[len];
			for (int i = 0; i < len; i++) {
				addrs[i] = correctBccAddresses.get(i);
			}
			message.addRecipients(Message.RecipientType.BCC, addrs);
		}

		// internal date
		if (date != null) {
			message.setSentDate(date);
		}

		// content from different sources
		if (multiPart == null) {
			if (requireContent) {
				return null;
			}
			message.setText("");

		} else {
			// RTF-derived parts are added only when no native HTML body was found, so at most one
			// of the two HTML sources ends up in the message.
			if (bodyPartsHtml.size()==0) {
				for( MimeBodyPart bodyPart: bodyPartsRTF) {
					multiPart.addBodyPart(bodyPart);
				}
			}
			for( MimeBodyPart bodyPart: bodyPartsHtml) {
				multiPart.addBodyPart(bodyPart);
			}
			
			for( MimeBodyPart bodyPart: bodyPartsText) {
				multiPart.addBodyPart(bodyPart);
			}
			
			message.setContent(multiPart);
		}

		return message;
	}

	/**
	 * Strips one pair of matching single or double quotes around the whole value. Example: "'Ann'"
	 * becomes "Ann", while "'Ann" and "'Ann\"" are returned unchanged.
	 */
	private String replaceColons(String name) {
		if ((name.startsWith("'") && name.endsWith("'"))
				|| (name.startsWith("\"") && name.endsWith("\""))) {
			name = name.substring(1);
			name = name.substring(0, name.length() - 1);
		}

		return name;
	}

	/**
	 * Turns a semicolon-separated display list into addresses. Each unquoted display name is
	 * matched against nameList, and the address at the same index in repList is used. Matching
	 * needs both arrays to be non-null and of equal length; otherwise, or when no name is equal,
	 * the entry becomes an empty address with the name as its personal part. Returns null for a
	 * null or empty display string.
	 */
	protected ArrayList<InternetAddress> getToAddresses(
			Map<String, String> adrMapping, String[] repList,
			String[] nameList, String names) throws Exception {
		if (names == null || names.length() == 0) {
			return null;
		}

		ArrayList<InternetAddress> ret = new ArrayList<InternetAddress>();

		// Example: "Ann; 'Bob'" splits into ["Ann", "'Bob'"], and the loop below turns the second
		// item into "Bob".
		String[] nameArr = names.split(";\\s*");

		// remove enclosing ' or "
		for (int i = 0; i < nameArr.length; i++) {
			String before = nameArr[i];
			nameArr[i] = replaceColons(nameArr[i]);
			if (debug) {
				debug("adr-name: " + before + " -> " + nameArr[i]);
			}
		}
		// nameList is unquoted in place, so the array shared by the TO, CC and BCC calls keeps the
		// stripped form.
		if (nameList != null) {
			for (int i = 0; i < nameList.length; i++) {
				String before = nameList[i];
				nameList[i] = replaceColons(nameList[i]);
				if (debug) {
					debug("adr-list: " + before + " -> " + nameList[i]);
				}
			}
		}

		for (String name : nameArr) {
			boolean found = false;

			if (nameList != null && repList != null
					&& nameList.length == repList.length) {
				for (int i = 0; i < nameList.length; i++) {
					String nameCmp = nameList[i];

					String adr = repList[i];

					// A repList entry without '@' is lowercased and looked up in adrMapping. The
					// first key that contains it, in HashMap iteration order, supplies the mapped
					// address that contains '@'.
					if (adr != null && adr.indexOf("@") == -1
							&& adrMapping != null) {
						adr = adr.toLowerCase();
						for (Map.Entry<String, String> adrEntry : adrMapping
								.entrySet()) {
							if (adrEntry.getKey().indexOf(adr) != -1) {
								if (debug) {
									debug("mapping: " + adr + " -> "
											+ adrEntry.getKey() + "/"
											+ adrEntry.getValue());
								}
								adr = adrEntry.getValue();
								break;
							}
						}
					}

					// Only the first equal name in nameList is used. If that name is itself an
					// address, the personal part is left empty.
					if (nameCmp.equals(name) && adr != null) {
						found = true;

						if (nameCmp.indexOf("@") != -1) {
							nameCmp = "";
						}

						if (debug) {
							debug("found: " + adr + ", " + nameCmp);
						}

						ret.add(new InternetAddress(adr, nameCmp));
						break;
					}
				}
			}

			if (!found) {
				if (debug) {
					debug("!found: " + name);
				}
				// name has already been through replaceColons, so this call strips a second pair
				// of quotes if one is present.
				ret.add(new InternetAddress("", replaceColons(name)));
			}
		}

		return ret;
	}

	/**
	 * Appends a header-style line "type: name <email>; ..." to s, pairing the names from
	 * displayText in order with successive values from emails. A name with no email left, or whose
	 * email equals the name, is written alone. Nothing is appended for a null or empty
	 * displayText.
	 */
	protected void handleEmails(StringBuffer s, String type,
			String displayText, StringUtil.StringsIterator emails) {
		if (displayText == null || displayText.length() == 0) {
			return;
		}
		String[] names = displayText.split(";\\s*");
		boolean first = true;
		s.append(type + ": ");
		for (String name : names) {
			if (first) {
				first = false;
			} else {
				s.append("; ");
			}
			s.append(name);
			if (emails.hasNext()) {
				String email = emails.next();
				if (!email.equals(name)) {
					s.append(" <" + email + ">");
				}
			}
		}
		s.append("\n");
	}

	/**
	 * Reads one recipient folder. The name comes from "3001", which is also taken as the address
	 * if it contains '@' and no address is known yet. The address comes from "3003" or "403E",
	 * whichever is read last. The pair is stored only when an address was found, with the address
	 * used as the name when there is none.
	 */
	private void parseRecipients(DirectoryEntry dir,
			Hashtable<String, String> addressContainer) throws Exception {
		String name = null;
		String address = null;

		Iterator<Entry> iter = dir.getEntries();
		while (iter.hasNext()) {
			Entry entry = iter.next();

			String info = entry.getName()
					.substring(entry.getName().length() - 8).toUpperCase();
			String docProperty = info.substring(0, 4);
			String docEncoding = info.substring(4);

			if (docProperty.equals("3001")) {
				// name
				name = (String) parseValue((DocumentEntry) entry, docEncoding);
				if (name.indexOf("@") != -1 && address == null) {
					address = name;
				}
				name = name.trim();
				continue;
			}

			if (docProperty.equals("3002")) {
				// address type (e.g. SMTP)
				continue;
			}

			if (docProperty.equals("403D")) {
				continue;
			}

			if (docProperty.equals("3003")) {
				// address
				address = (String) parseValue((DocumentEntry) entry,
						docEncoding);
				address = address.trim();
				continue;
			}

			if (docProperty.equals("403E")) {
				// alternate address
				address = (String) parseValue((DocumentEntry) entry,
						docEncoding);
				address = address.trim();
				continue;
			}
		}

		if (name == null) {
			name = address;
		}
		if (address != null) {
			addressContainer.put(name, address);
		}
	}

	/**
	 * Collects an attachment's file name, type and content id, then builds a body part either from
	 * an embedded message ("3701" as a folder) or from the data stream copied to a temporary file.
	 * "3707" takes precedence over "3704" whatever their order. Returns null for an embedded
	 * message without content, or when no file name or no data stream is found.
	 */
	private MimeBodyPart parseAttachmentFolder(DirectoryEntry dir,
			Session session) throws Exception {
		MimeBodyPart attaBodyPart = null;

		String fileName = null;
		String extension = null;
		String contentType = null;
		String contentId = null;
		InputStream contentStream = null;

		try {
			Iterator<Entry> iter = dir.getEntries();
			while (iter.hasNext()) {
				Entry entry = iter.next();

				String info = entry.getName()
						.substring(entry.getName().length() - 8).toUpperCase();
				String docProperty = info.substring(0, 4);
				String docEncoding = info.substring(4);

				if (docProperty.equals("3703")) {
					extension = (String) parseValue((DocumentEntry) entry,
							docEncoding);
					extension = extension.trim();
					continue;
				}

				if (docProperty.equals("3704")) {
					if (fileName == null) {
						fileName = (String) parseValue((DocumentEntry) entry,
								docEncoding);
						fileName = fileName.trim();
					}
					continue;
				}

				if (docProperty.equals("3707")) {
					fileName = (String) parseValue((DocumentEntry) entry,
							docEncoding);
					fileName = fileName.trim();
					continue;
				}

				if (docProperty.equals("370E")) {
					contentType = (String) parseValue((DocumentEntry) entry,
							docEncoding);
					contentType = contentType.trim();
					continue;
				}

				if (docProperty.equals("3712")) {
					// attachment id
					contentId = (String) parseValue((DocumentEntry) entry,
							docEncoding);
					contentId = contentId.trim();
					continue;
				}

				if (docProperty.equals("3701")) {
					// attachment content or embedded msg document

					if (!(entry instanceof DirectoryEntry)) {
						// The stream stays open until the rest of the folder has been read and is
						// closed in the outer finally.
						contentStream = new DocumentInputStream(
								(DocumentEntry) entry);
						continue;
					}

					// attachment is another mail
					POIFSFileSystem newDoc = new POIFSFileSystem();
					EntryUtils.copyNodes((DirectoryEntry) entry,
							newDoc.getRoot());

					// parse attached mail message recursively
					MsgMimeMessage mailMessage = parseMsgRecursive(newDoc,
							(DirectoryEntry) entry, session, true);
					// With requireContent true, an embedded message that has no body and no
					// attachment drops the whole attachment.
					if (mailMessage == null) {
						return null;
					}

					attaBodyPart = new MimeBodyPart();
					mailMessage.saveChanges();
					attaBodyPart.setContent(mailMessage, "message/rfc822");
					// Stops the scan, so properties after the embedded message are not read for
					// this attachment.
					break;
				}
			}

			// Gives a signed part a name so that the data-stream branch below, which needs a file
			// name, still builds it.
			if (fileName == null && contentType != null
					&& contentType.toLowerCase().indexOf("signed") != -1) {
				// attachment is signature?
				fileName = "unknown_signed";
			}

			if (attaBodyPart == null && fileName != null && contentStream != null) {
				if (debug) {
					debug("attachment: " + fileName + ", " + contentType);
				}

				FileOutputStream fos = null;
				File tmpAtta = null;
				try {
					// The name is made unique by the time plus getCounter; the file is registered
					// in tmpFilePool only after it has been fully written.
					tmpAtta = new File("tmp_mail_atta_"
							+ System.currentTimeMillis() + "_" + getCounter());

					fos = new FileOutputStream(tmpAtta);

					byte[] buffer = new byte[1024];

					// Copies the stream in 1024-byte chunks until read returns -1.
					while (true) {
						int read = contentStream.read(buffer);
						if (read < 0) {
							break;
						}

						fos.write(buffer, 0, read);
					}

				} finally {
					fos.close();
				}

				if (tmpAtta != null) {
					// attachment finished
					attaBodyPart = new MimeBodyPart();

					FileDataSource fds = new FileDataSource(
							tmpAtta.getAbsolutePath());
					attaBodyPart.setDataHandler(new DataHandler(fds));
					// Encoded as an RFC 2047 word in UTF-8 so that non-ASCII file names survive in
					// the header; with a null encoding argument, JavaMail chooses between B and Q.
					attaBodyPart.setFileName(MimeUtility.encodeWord(fileName,
							"UTF-8", null));

					if (contentType != null) {
						// Set after the data handler so that the type recorded in the MSG is the
						// one kept.
						attaBodyPart.setHeader("Content-Type", contentType);
					}
					attaBodyPart.setContentID(contentId);

					tmpFilePool.addElement(tmpAtta);
				}
			}

		} finally {
			if (contentStream != null) {
				contentStream.close();
			}
		}

		return attaBodyPart;
	}

	/**
	 * Reads the 16-byte compressed-RTF header (compressed size, raw size, magic and CRC, each an
	 * unsigned little-endian 32-bit value) and checks it. The body is then expanded, either by a
	 * plain copy or by LZ-style decompression, and the RTF is converted to HTML. Returns null for
	 * an inconsistent header; an input of 15 bytes or fewer yields an RtfInfo with null data.
	 */
	private RtfInfo parseRTF(byte[] in) throws Exception {
		if (debug) {
			debug("parseRTF");
		}

		RtfInfo result = new RtfInfo();

		int posIn = 0;
		int posOut = 0;

		if (in != null && in.length > 15) {
			// compressed size
			int size = (int) convertByteArrayToInt32(in, posIn);
			posIn += 4;
			// uncompressed size
			int rawSize = (int) convertByteArrayToInt32(in, posIn);
			posIn += 4;
			// Compression type (LZFu = compressed, MELA = uncompressed)
			int magic = (int) convertByteArrayToInt32(in, posIn);
			posIn += 4;
			// CRC of compressed data
			int crc = (int) convertByteArrayToInt32(in, posIn);
			posIn += 4;

			// The size field counts the bytes after itself, so it must equal the total length
			// minus its own 4 bytes.
			if (size != in.length - 4) {
				return null;
			}

			// The CRC covers only the bytes after the 16-byte header and is checked only for
			// compressed input.
			if (magic == 0x75465A4C && crc != calculateCRC32(in, 16, in.length - 16)) {
				return null;
			}

			// A raw size above 2147483647 wraps to a negative value in the int cast and is
			// rejected here.
			if (rawSize < 0) {
				return null;
			}

			if (magic == 0x414C454D) {
				// uncompressed rtf
				if (rawSize > in.length - posIn) {
					return null;
				}
				result.data = new byte[rawSize];
				System.arraycopy(in, posIn, result.data, posOut, rawSize);

			} else if (magic == 0x75465A4C) {
				// compressed rtf

				// each flag byte covers 8 tokens of at most 2 bytes that
				// expand to at most 17 bytes, so output is at most 8 times
				// the compressed data
				if ((long) rawSize > (long) (in.length - posIn) * 8
						|| rawSize > Integer.MAX_VALUE
								- COMPRESSED_RTF_HEADER.length()) {
					// Also rejected when adding the header length to rawSize would overflow the
					// array size.
					return null;
				}

				// prepared buffer
				result.data = new byte[COMPRESSED_RTF_HEADER.length()
						+ rawSize];
				// US-ASCII gives one byte per character, so the header string's length equals the
				// number of bytes copied.
				System.arraycopy(COMPRESSED_RTF_HEADER.getBytes("US-ASCII"), 0,
						result.data, 0, COMPRESSED_RTF_HEADER.length());
				posOut += COMPRESSED_RTF_HEADER.length();

				// uncompress
				int flagCount = 0;
				int flags = 0;
				while (posOut < result.data.length) {
					// get a new flag byte every 8 bytes
					if ((flagCount++ % 8) == 0) {
						flags = convertByteArrayToInt8(in, posIn++);
					} else {
						// shift bits to right
						flags = flags >> 1;
					}

					if ((flags & 1) == 1) {
						// flag set, read offset/length
						int offset = convertByteArrayToInt8(in, posIn++);
						int length = convertByteArrayToInt8(in, posIn++);

						// The two bytes hold a 12-bit offset and a 4-bit length minus 2. Example:
						// bytes 0x12 and 0x34 give offset 0x123 = 291 and length 4 + 2 = 6.
						offset = (offset << 4) | (length >>> 4);
						length = (length & 0xf) + 2;
						// The offset points into a 4096-byte window. It is placed in posOut's
						// current 4096 block and moved back one block if that lands at or after
						// posOut. Example: with posOut 5000, offset 291 gives 4387, which is kept,
						// while offset 1000 gives 5096 and becomes 1000.
						offset = (posOut / 4096) * 4096 + offset;
						if (offset >= posOut) {
							offset -= 4096;
						}

						int end = offset + length;
						// Copying one byte at a time lets a match that overlaps the bytes being
						// written repeat them; the copy also stops at the end of the buffer.
						while (offset < end && posOut < result.data.length) {
							result.data[posOut++] = result.data[offset++];
						}
					} else {
						// flag not set, copy next character
						result.data[posOut++] = in[posIn++];
					}
				}

				in = result.data;
				// Drops the preloaded header, keeping exactly rawSize decompressed bytes.
				result.data = new byte[rawSize];
				System.arraycopy(in, COMPRESSED_RTF_HEADER.length(),
						result.data, 0, rawSize);
			}

			// Empty data skips conversion and leaves codePage at 0.
			if (result.data != null && result.data.length > 0) {
				ByteBuffer byteBuffer = new ByteBuffer(result.data);
				// RTF produced from HTML is unwrapped by Rtf2Html into UTF-8 HTML and marked with
				// codePage -1; other RTF is rendered through Swing's RTF and HTML kits.
				if (isRtfHtml(byteBuffer)) {
					result.codePage = -1;
					String s = Rtf2Html.rtf2html(new String(result.data,
							StandardCharsets.US_ASCII));
					result.data = s.getBytes(StandardCharsets.UTF_8);
				} else {
					result.codePage = getRtfEncoding(byteBuffer);
					byteBuffer = byteBuffer.replace(RTF_LINE, RTF_PAR);
					// If the Swing conversion throws, result.data keeps the decompressed RTF.
					try {
						RTFEditorKit rtfKit = new RTFEditorKit();
						Document doc = rtfKit.createDefaultDocument();
						rtfKit.read(new ByteArrayInputStream(byteBuffer
								.toByteArray()), doc, 0);
						ByteArrayOutputStream writer = new ByteArrayOutputStream();
						HTMLEditorKit htmlKit = new HTMLEditorKit();
						htmlKit.write(writer, doc, 0, doc.getLength());
						result.data = writer.toByteArray();
					} catch (Exception e) {

					}
				}
			}
		}

		return result;
	}

	/**
	 * Decodes one property stream by its four-character type: "001E" as cp1252 text, "001F" as
	 * UTF-16LE text and "0102" as raw bytes. Any other type, or an encoding that is not four
	 * characters long, returns null, so callers that cast and trim the result depend on the
	 * property having a string type.
	 */
	private Object parseValue(DocumentEntry docEntry, String encoding)
			throws Exception {
		Object value = null;

		if (encoding == null || encoding.length() != 4) {
			return value;
		}

		DocumentInputStream docIs = null;
		try {
			docIs = new DocumentInputStream(docEntry);
			if (encoding.equals("001E") || encoding.equals("001F")
					|| encoding.equals("0102")) {
				if (encoding.equals("001E")) {
					value = StringConverterUtils.toString(docIs, "cp1252");
				} else if (encoding.equals("001F")) {
					value = StringConverterUtils.toString(docIs, "UTF-16LE");
				} else if (encoding.equals("0102")) {
					value = StringConverterUtils.toByteArray(docIs);
				}
			}

		} finally {
			try {
				docIs.close();
			} catch (Exception e) {
			}
		}

		return value;
	}

	/**
	 * Unsigned byte value from 0 to 255.
	 */
	private int convertByteArrayToInt8(byte[] bytes, int pos) {
		return bytes[pos] & 0xFF;
	}

	/**
	 * Reads an unsigned little-endian 32-bit value. Example: bytes 01 00 00 80 give 0x80000001 =
	 * 2147483649, which the long mask keeps positive.
	 */
	private long convertByteArrayToInt32(byte[] bytes, int pos) {
		return ((bytes[pos] & 0xFF) | (bytes[pos + 1] & 0xFF) << 8
				| (bytes[pos + 2] & 0xFF) << 16 | (bytes[pos + 3] & 0xFF) << 24) & 0xFFFFFFFFL;
	}

	/**
	 * Scans the whole buffer from index 0.
	 */
	private boolean isRtfHtml(ByteBuffer body) {
		// rtf converted from html contains the "\fromhtml" control word
		if (body.indexOf(0, RTF_FROMHTML) != -1) {
			return true;

		} else {
			return false;
		}
	}

	/**
	 * Defaults to 1252 when no ANSI code page control word is present; otherwise readNumber reads
	 * the digits right after the 8-byte control word. Example: "\ansicpg1251" yields 1251.
	 */
	private int getRtfEncoding(ByteBuffer rtf) {
		int codepage = 1252;

		int pos = rtf.indexOf(0, RTF_ANSICPG);
		if (pos >= 0) {
			codepage = rtf.readNumber(pos + 8);
		}

		return codepage;
	}

	/**
	 * Lookup table for calculateCRC32 with one entry per byte value, filled once at class load by
	 * eight shift-and-xor steps per entry.
	 */
	private static final int[] CRC32_TABLE = new int[256];

	static {
		for (int i = 0; i < 256; ++i) {
			int c = i;
			for (int j = 0; j < 8; ++j) {
				c = (c & 1) == 1 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
			}
			CRC32_TABLE[i] = c;
		}
	}

	/**
	 * Table-driven CRC over buffer[offset, offset+len), starting from 0 with no final inversion.
	 * parseRTF compares the result with the header's CRC field for the bytes after the 16-byte
	 * header.
	 */
	private static int calculateCRC32(byte[] buffer, int offset, int len) {
		int crc = 0x00000000;
		int end = offset + len;
		for (int i = offset; i < end; i++) {
			crc = CRC32_TABLE[(crc ^ buffer[i]) & 0xff] ^ (crc >>> 8);
		}
		return crc;
	}

	/**
	 * Synchronized so that concurrent parsers get distinct values for temp file names.
	 */
	private static synchronized long getCounter() {
		return ++globalCounter;
	}

	/**
	 * Prefixes a newline so that each trace starts on its own line.
	 */
	private static void debug(String msg) {
		System.out.println("\n" + msg);
	}

	/**
	 * Debug entry point: with tracing on, converts each .msg file in a fixed local directory into
	 * a .eml file in the same directory.
	 */
	public static void main(String[] args) {
		MsgParser.debug = true;

		try {

			File dir = new File("c:\\temp\\mails\\msg3");
			File outDir = new File("c:\\temp\\mails\\msg3");

			File[] mails = dir.listFiles();
			for (File mail : mails) {

				if (mail.getName().toLowerCase().endsWith(".msg")) {
					System.out.println("Parsing: " + mail.getAbsolutePath());
					MsgParser msgParser = new MsgParser();
					try (FileInputStream fis = new FileInputStream(mail)) {
						final String mimeMessage = msgParser.parse(fis);
						try (FileOutputStream fos = new FileOutputStream(
								outDir.getAbsolutePath() + "/" + mail.getName()
										+ ".eml")) {
							fos.write(mimeMessage.getBytes());
						}
					}
				}
			}

			System.out.println("Finished parsing");
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}

	}
}
