/*
 * Walks the RTF text once, character by character, tracking group depth with flags per depth. Kept
 * plain characters and \'XX bytes go as code page bytes into a buffer, while Unicode escapes,
 * escaped symbols and breaks are appended to the result right after that buffer is flushed.
 * Flushing first keeps bytes and appended characters in document order, and the buffer is decoded
 * with the code page named by \ansicpg, windows-1252 when none is given.
 */
package valdator.roi.parser.mail.rtf;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * Takes the HTML out of an RTF body that encapsulates HTML (\fromhtml1, as Outlook stores HTML
 * mails): the text of \htmltag groups and the text outside \htmlrtf parts make up the HTML,
 * everything that only serves the RTF view is left out.
 */
public class Rtf2Html {

	private static final String[] SKIPPED_DESTINATIONS = { "fonttbl", "colortbl", "stylesheet", "info", "pict", "header", "footer", "listtable",
			"listoverridetable", "rsidtbl", "generator" };

	private Rtf2Html() {
	}

	public static String rtf2html(String rtf) {
		Charset charset = Charset.forName("windows-1252");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		StringBuilder html = new StringBuilder();

		// state per group: skipped destination, inside \htmlrtf, inside \htmltag
		int depth = 0;
		// Depth of the group being skipped, or -1; it is cleared only by the closing brace at that
		// same depth, so every group nested inside stays skipped.
		int skipDepth = -1;
		// Each new group inherits the flags of its parent, and closing it drops them. Groups
		// nested 1024 levels deep or more keep no flags and write nothing, because out requires
		// the depth to be below the array length.
		boolean[] htmlrtf = new boolean[1024];
		boolean[] htmltag = new boolean[1024];
		int ucSkip = 1;
		int pendingSkip = 0;
		int len = rtf.length();
		int i = 0;
		while (i < len) {
			char c = rtf.charAt(i);
			if (c == '{') {
				depth++;
				if (depth < htmlrtf.length) {
					htmlrtf[depth] = htmlrtf[depth - 1];
					htmltag[depth] = htmltag[depth - 1];
				}
				i++;
				// a group starting with \* is an optional destination: only \htmltag is kept
				if (skipDepth < 0 && rtf.startsWith("\\*", i)) {
					int j = i + 2;
					while (j < len && Character.isWhitespace(rtf.charAt(j)))
						j++;
					if (rtf.startsWith("\\htmltag", j))
						htmltag[depth] = true;
					else
						skipDepth = depth;
				}
				continue;
			}
			if (c == '}') {
				if (depth == skipDepth)
					skipDepth = -1;
				depth--;
				if (depth < 0)
					depth = 0;
				i++;
				continue;
			}
			// Text is written only outside skipped groups, and inside \htmlrtf parts only within
			// \htmltag groups. Example: a {\*\htmltag <p>} group inside an \htmlrtf part keeps
			// <p>, while the other text of that part is dropped.
			boolean out = skipDepth < 0 && depth < htmlrtf.length && (!htmlrtf[depth] || htmltag[depth]);
			if (c == '\\') {
				if (i + 1 >= len)
					break;
				char n = rtf.charAt(i + 1);
				if (n == '\\' || n == '{' || n == '}') {
					if (out)
						flushAppend(bytes, html, charset, n);
					i += 2;
					continue;
				}
				if (n == '\'') {
					if (i + 4 <= len) {
						int b = Integer.parseInt(rtf.substring(i + 2, i + 4), 16);
						if (pendingSkip > 0)
							pendingSkip--;
						else if (out)
							bytes.write(b);
					}
					i += 4;
					continue;
				}
				if (!Character.isLetter(n)) {
					// control symbols such as \~ or \- carry no HTML
					i += 2;
					continue;
				}
				// A control word is its letters plus an optional signed number, and one following
				// space belongs to it: \fs24 gives fs with parameter 24, and \par followed by a
				// space gives par with an empty parameter, the space consumed.
				int j = i + 1;
				while (j < len && Character.isLetter(rtf.charAt(j)))
					j++;
				String word = rtf.substring(i + 1, j);
				int paramStart = j;
				if (j < len && (rtf.charAt(j) == '-' || Character.isDigit(rtf.charAt(j)))) {
					j++;
					while (j < len && Character.isDigit(rtf.charAt(j)))
						j++;
				}
				String param = rtf.substring(paramStart, j);
				if (j < len && rtf.charAt(j) == ' ')
					j++;
				i = j;

				// The group holding a skipped destination word is left out, so {\fonttbl{\f0
				// Arial;}} writes nothing up to its closing brace.
				if (skipDepth < 0 && isSkippedDestination(word)) {
					skipDepth = depth;
					continue;
				}
				if (word.equals("htmlrtf")) {
					if (depth < htmlrtf.length)
						htmlrtf[depth] = !param.equals("0");
				} else if (word.equals("ansicpg") && !param.isEmpty()) {
					try {
						charset = Charset.forName("windows-" + param);
					} catch (Exception e) {
						// an unknown code page keeps windows-1252
					}
				} else if (word.equals("uc") && !param.isEmpty()) {
					ucSkip = Integer.parseInt(param);
				} else if (word.equals("u") && !param.isEmpty()) {
					int code = Integer.parseInt(param);
					if (code < 0)
						code += 65536;
					if (out)
						flushAppend(bytes, html, charset, (char) code);
					pendingSkip = ucSkip;
				} else if (out) {
					if (word.equals("par") || word.equals("line"))
						flushAppend(bytes, html, charset, "\r\n");
					else if (word.equals("tab"))
						flushAppend(bytes, html, charset, "\t");
				}
				continue;
			}
			// Raw line breaks in RTF source carry no text; only \par and \line produce breaks.
			if (c == '\r' || c == '\n') {
				i++;
				continue;
			}
			if (pendingSkip > 0) {
				pendingSkip--;
			} else if (out) {
				// ByteArrayOutputStream.write keeps the low 8 bits of the char, so plain text
				// counts as code page bytes and is decoded at the next flush.
				bytes.write(c);
			}
			i++;
		}
		// Decodes the last run of bytes, which no later escape or break would flush.
		flush(bytes, html, charset);
		return html.toString();
	}

	private static boolean isSkippedDestination(String word) {
		for (String d : SKIPPED_DESTINATIONS)
			if (d.equals(word))
				return true;
		return false;
	}

	private static void flushAppend(ByteArrayOutputStream bytes, StringBuilder html, Charset charset, char c) {
		flush(bytes, html, charset);
		html.append(c);
	}

	private static void flushAppend(ByteArrayOutputStream bytes, StringBuilder html, Charset charset, String s) {
		flush(bytes, html, charset);
		html.append(s);
	}

	private static void flush(ByteArrayOutputStream bytes, StringBuilder html, Charset charset) {
		if (bytes.size() > 0) {
			html.append(new String(bytes.toByteArray(), charset));
			bytes.reset();
		}
	}
}
