package valdator.commons.string;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import valdator.commons.system.SystemProperties;

/**
 * Stands in for the maker's commons library (valdator.commons.string.StringUtils): string helpers
 * (literal replace, token and delimiter extraction, base64, stream and hex conversion).
 */
public class StringUtils {

	/**
	 * Replaces every occurrence of the literal text.
	 */
	public String strReplace(String s, String from, String to) {
		if (s == null || from == null || from.isEmpty()) return s;
		return s.replace(from, to == null ? "" : to);
	}

	public String str(String s, String from, String to) {
		return strReplace(s, from, to);
	}

	public String strReplaceFirst(String s, String from, String to) {
		if (s == null || from == null || from.isEmpty()) return s;
		int pos = s.indexOf(from);
		if (pos < 0) return s;
		return s.substring(0, pos) + (to == null ? "" : to) + s.substring(pos + from.length());
	}

	/**
	 * Replaces the characters a file name may not hold with '_'.
	 */
	public String strReplaceToFilename(String s) {
		if (s == null) return null;
		return s.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
	}

	public String strTrim(String s) {
		return s == null ? null : s.trim();
	}

	/**
	 * The pos-th (from 1) part of s split at the delimiter, or null when there are fewer parts.
	 */
	public String getStringFromPos(String s, String delimiter, int pos) {
		if (s == null || pos < 1) return null;
		String[] parts = getStringArrayFromString(s, delimiter);
		return pos <= parts.length ? parts[pos - 1] : null;
	}

	/**
	 * s split at every occurrence of the literal delimiter.
	 */
	public String[] getStringArrayFromString(String s, String delimiter) {
		if (s == null) return null;
		List<String> parts = new ArrayList<>();
		int start = 0;
		int pos;
		while ((pos = s.indexOf(delimiter, start)) >= 0) {
			parts.add(s.substring(start, pos));
			start = pos + delimiter.length();
		}
		parts.add(s.substring(start));
		return parts.toArray(new String[0]);
	}

	/**
	 * The text between the n-th (from 1) occurrence of start and the next end after it, or null.
	 */
	public String getStringFrommTrenner(String s, String start, String end, int n) {
		if (s == null) return null;
		int pos = -start.length();
		for (int i = 0; i < n; i++) {
			pos = s.indexOf(start, pos + start.length());
			if (pos < 0) return null;
		}
		int from = pos + start.length();
		int to = s.indexOf(end, from);
		return to < 0 ? null : s.substring(from, to);
	}

	public String exceptionToString(Throwable t) {
		return StringConverterUtils.toString(t);
	}

	public String encodeToBase64(InputStream is) {
		return Base64.getEncoder().encodeToString(StringConverterUtils.toByteArray(is));
	}

	public String decodeFromBase64(String s) {
		return new String(Base64.getMimeDecoder().decode(s), SystemProperties.getCharset());
	}

	public InputStream decodeFromBase64ToStream(String s) {
		return new ByteArrayInputStream(Base64.getMimeDecoder().decode(s));
	}

	/**
	 * True when the text is only base64 (line breaks allowed) and decodes.
	 */
	public boolean isBase64(String s) {
		return StringBase64Utils.isBase64(s);
	}

	/**
	 * True when the stream's content is base64; the stream is read from its current position,
	 * which is reset afterwards where the stream supports marks.
	 */
	public boolean isBase64(InputStream is) throws IOException {
		if (is.markSupported()) is.mark(Integer.MAX_VALUE);
		byte[] data = StringConverterUtils.toByteArray(new java.io.FilterInputStream(is) {
			public void close() {
			}
		});
		if (is.markSupported()) is.reset();
		else if (is instanceof java.io.FileInputStream) ((java.io.FileInputStream) is).getChannel().position(0);
		return isBase64(new String(data, Charset.forName("ISO-8859-1")));
	}

	public String streamToString(InputStream is) {
		return StringConverterUtils.toString(is);
	}

	public String streamToString(InputStream is, String charsetName) {
		return StringConverterUtils.toString(is, charsetName);
	}

	public InputStream stringToStream(String s) {
		return StringConverterUtils.toStream(s);
	}

	public InputStream stringToStream(String s, String charsetName) {
		return StringConverterUtils.toStream(s, charsetName);
	}

	public String toHexString(byte[] bytes) {
		return StringConverterUtils.toHexString(bytes);
	}

	public static byte[] hexToByte(String hex) {
		return StringConverterUtils.toByte(hex);
	}
}
