package valdator.commons;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stands in for the maker's commons library (valdator.commons.RewindableInputStream): a stream that keeps
 * what it has read, so that rewind() starts it over; close() is ignored (a reader may close it before
 * the rewind), doClose() closes the wrapped stream.
 */
public class RewindableInputStream extends InputStream {

	private final InputStream in;
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	private byte[] replay;
	private int replayPos;

	public RewindableInputStream(InputStream in) {
		this.in = in;
	}

	public void rewind() {
		replay = buffer.toByteArray();
		replayPos = 0;
	}

	public int read() throws IOException {
		if (replay != null && replayPos < replay.length) {
			return replay[replayPos++] & 0xFF;
		}
		int b = in.read();
		if (b != -1) buffer.write(b);
		return b;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0) return 0;
		if (replay != null && replayPos < replay.length) {
			int n = Math.min(len, replay.length - replayPos);
			System.arraycopy(replay, replayPos, b, off, n);
			replayPos += n;
			return n;
		}
		int n = in.read(b, off, len);
		if (n > 0) buffer.write(b, off, n);
		return n;
	}

	public void close() {
	}

	public void doClose() throws IOException {
		in.close();
	}
}
