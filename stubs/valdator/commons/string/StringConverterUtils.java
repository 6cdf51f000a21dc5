package valdator.commons.string;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.util.HexFormat;

import valdator.commons.system.SystemProperties;

/**
 * Stands in for the maker's commons library (valdator.commons.string.StringConverterUtils): conversions
 * between strings, streams, bytes and hex. Without a charset the system charset
 * ({@link SystemProperties#getCharset()}) is used.
 */
public class StringConverterUtils {

	public static String toString(Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	public static String toString(InputStream is) {
		return toString(is, SystemProperties.getCharset());
	}

	public static String toString(InputStream is, String charsetName) {
		return toString(is, Charset.forName(charsetName));
	}

	public static String toString(InputStream is, Charset charset) {
		return new String(toByteArray(is), charset);
	}

	public static InputStream toStream(String s) {
		return toStream(s, SystemProperties.getCharset());
	}

	public static InputStream toStream(String s, String charsetName) {
		return toStream(s, Charset.forName(charsetName));
	}

	public static InputStream toStream(String s, Charset charset) {
		return new ByteArrayInputStream(s.getBytes(charset));
	}

	/**
	 * Reads the stream to its end (and closes it); a read error is thrown as UncheckedIOException.
	 */
	public static byte[] toByteArray(InputStream is) {
		try (InputStream in = is) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			pipe(in, bos, 8192);
			return bos.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static String toHexString(byte[] bytes) {
		return bytes == null ? null : HexFormat.of().formatHex(bytes);
	}

	/**
	 * The bytes of a hex string.
	 */
	public static byte[] toByte(String hex) {
		return hex == null ? null : HexFormat.of().parseHex(hex);
	}

	public static String join(String[] parts, String separator) {
		return String.join(separator, parts);
	}

	/**
	 * Copies the stream into the output; both are closed at the end.
	 */
	public static void pipe(InputStream is, OutputStream os) throws IOException {
		pipe(is, os, 8192);
		is.close();
		os.close();
	}

	/**
	 * Copies the stream into the output with a buffer of the given size; neither is closed.
	 */
	public static void pipe(InputStream is, OutputStream os, int bufferSize) throws IOException {
		byte[] buf = new byte[bufferSize];
		int n;
		while ((n = is.read(buf)) != -1) {
			os.write(buf, 0, n);
		}
		os.flush();
	}

}
