package valdator.commons.string;

import java.io.ByteArrayOutputStream;

/**
 * Stands in for the maker's commons library (valdator.commons.string.ByteBuffer): search and replace in
 * a byte array.
 */
public class ByteBuffer {
	private final byte[] data;

	public ByteBuffer(byte[] data) {
		this.data = data;
	}

	/**
	 * The position of the pattern at or after from, or -1.
	 */
	public int indexOf(int from, byte[] pattern) {
		outer: for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	/**
	 * The (optionally negative) decimal number written at pos, 0 when there is none.
	 */
	public int readNumber(int pos) {
		int i = pos;
		boolean negative = i < data.length && data[i] == '-';
		if (negative) i++;
		int n = 0;
		while (i < data.length && data[i] >= '0' && data[i] <= '9') {
			n = n * 10 + (data[i++] - '0');
		}
		return negative ? -n : n;
	}

	/**
	 * A new buffer with every occurrence of from replaced by to.
	 */
	public ByteBuffer replace(byte[] from, byte[] to) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
		int start = 0;
		int pos;
		while (from.length > 0 && (pos = indexOf(start, from)) >= 0) {
			bos.write(data, start, pos - start);
			bos.write(to, 0, to.length);
			start = pos + from.length;
		}
		bos.write(data, start, data.length - start);
		return new ByteBuffer(bos.toByteArray());
	}

	public byte[] toByteArray() {
		return data;
	}
}
