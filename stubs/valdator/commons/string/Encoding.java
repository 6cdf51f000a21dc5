package valdator.commons.string;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the maker's commons library (valdator.commons.string.Encoding): code pages and the
 * charset of HTML bodies.
 */
public class Encoding {

	public static final Charset DEFAULT_CHARSET = StandardCharsets.UTF_8;

	private static final Pattern META_CHARSET = Pattern.compile("<meta[^>]*charset\\s*=\\s*[\"']?([A-Za-z0-9_\\-:.]+)",
			Pattern.CASE_INSENSITIVE);

	/**
	 * The charset of a Windows code page number (1252 when unknown).
	 */
	public static Charset codePageToEncoding(int codePage) {
		switch (codePage) {
			case 65001:
				return StandardCharsets.UTF_8;
			case 1200:
				return StandardCharsets.UTF_16LE;
			case 1201:
				return StandardCharsets.UTF_16BE;
			case 20127:
				return StandardCharsets.US_ASCII;
			case 932:
				return charset("Shift_JIS");
			case 936:
				return charset("GBK");
			case 949:
				return charset("EUC-KR");
			case 950:
				return charset("Big5");
			default:
				break;
		}
		if (codePage >= 28591 && codePage <= 28606) {
			Charset cs = charset("ISO-8859-" + (codePage - 28590));
			if (cs != null) return cs;
		}
		for (String name : new String[] { "windows-" + codePage, "cp" + codePage, "x-windows-" + codePage, "IBM" + codePage }) {
			Charset cs = charset(name);
			if (cs != null) return cs;
		}
		return charset("windows-1252");
	}

	/**
	 * Decodes an HTML body: with the given charset, else the one its byte order mark or meta tag names,
	 * else the fallback (UTF-8 when none). A meta charset in the result is set to {@link #DEFAULT_CHARSET},
	 * the charset the text is stored in.
	 */
	public static String getHtmlWithEncoding(byte[] data, Charset charset, Charset fallback) {
		int offset = 0;
		Charset cs = charset;
		if (cs == null) {
			if (data.length >= 3 && (data[0] & 0xFF) == 0xEF && (data[1] & 0xFF) == 0xBB && (data[2] & 0xFF) == 0xBF) {
				cs = StandardCharsets.UTF_8;
				offset = 3;
			} else if (data.length >= 2 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xFE) {
				cs = StandardCharsets.UTF_16LE;
				offset = 2;
			} else if (data.length >= 2 && (data[0] & 0xFF) == 0xFE && (data[1] & 0xFF) == 0xFF) {
				cs = StandardCharsets.UTF_16BE;
				offset = 2;
			} else {
				Matcher m = META_CHARSET.matcher(new String(data, 0, Math.min(data.length, 4096), StandardCharsets.ISO_8859_1));
				if (m.find()) cs = charset(m.group(1));
			}
		}
		if (cs == null) cs = fallback == null ? DEFAULT_CHARSET : fallback;
		String html = new String(data, offset, data.length - offset, cs);
		Matcher m = META_CHARSET.matcher(html);
		if (m.find()) {
			html = html.substring(0, m.start(1)) + DEFAULT_CHARSET.name() + html.substring(m.end(1));
		}
		return html;
	}

	private static Charset charset(String name) {
		try {
			return Charset.forName(name);
		} catch (Exception e) {
			return null;
		}
	}
}
