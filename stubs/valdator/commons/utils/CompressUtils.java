package valdator.commons.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Stands in for the maker's commons library (valdator.commons.utils.CompressUtils): GZIP of byte arrays.
 */
public class CompressUtils {

	public byte[] byteArrayCompressToGZIP(byte[] data) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
			gz.write(data);
		}
		return bos.toByteArray();
	}

	/**
	 * Uncompresses into the buffer; returns the number of bytes written (at most the buffer's length).
	 */
	public int byteArrayUnCompressFromGZIP(byte[] compressed, byte[] buffer) throws IOException {
		try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(compressed))) {
			int total = 0;
			int n;
			while (total < buffer.length && (n = in.read(buffer, total, buffer.length - total)) != -1) {
				total += n;
			}
			return total;
		}
	}
}
