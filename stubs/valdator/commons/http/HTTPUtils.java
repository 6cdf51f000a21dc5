package valdator.commons.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import valdator.commons.string.StringConverterUtils;

/**
 * Stands in for the maker's commons library (valdator.commons.http.HTTPUtils): plain HTTP GET of a
 * stream and POST of a stream (java.net).
 */
public class HTTPUtils {

	/**
	 * The response body of a GET; an error status throws IOException with the server's message.
	 */
	public InputStream sendGetRequest(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("GET");
		check(conn);
		return conn.getInputStream();
	}

	/**
	 * POSTs length bytes of the stream as the request body; returns the response body as text.
	 */
	public String sendStream(InputStream is, long length, String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/octet-stream");
		conn.setFixedLengthStreamingMode(length);
		try (OutputStream os = conn.getOutputStream()) {
			byte[] buf = new byte[8192];
			long left = length;
			int n;
			while (left > 0 && (n = is.read(buf, 0, (int) Math.min(buf.length, left))) != -1) {
				os.write(buf, 0, n);
				left -= n;
			}
		}
		check(conn);
		return StringConverterUtils.toString(conn.getInputStream(), StandardCharsets.UTF_8);
	}

	private static void check(HttpURLConnection conn) throws IOException {
		int status = conn.getResponseCode();
		if (status >= 400) {
			InputStream err = conn.getErrorStream();
			String message = err == null ? "" : ": " + StringConverterUtils.toString(err, StandardCharsets.UTF_8);
			throw new IOException("HTTP " + status + " " + conn.getResponseMessage() + message);
		}
	}
}
