package valdator.commons.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import valdator.commons.cron.SystemTimer;
import valdator.commons.string.StringModifierUtils;

/**
 * Stands in for the maker's commons library (valdator.commons.utils.TempFile): temporary files that are
 * deleted when their life time (ms) is over, or at the latest when the JVM ends.
 */
public class TempFile {

	public static File createTempFile(long lifeTime) throws IOException {
		return createTempFile(lifeTime, "valdator", "tmp");
	}

	/**
	 * A new empty file whose name starts with the prefix and ends with the extension.
	 */
	public static File createTempFile(long lifeTime, String prefix, String extension) throws IOException {
		String p = StringModifierUtils.filterFileNameChars(prefix == null ? "valdator" : prefix, "_");
		while (p.length() < 3) {
			p += "_";
		}
		File file = File.createTempFile(p + "-", extension == null ? null : "." + extension);
		file.deleteOnExit();
		SystemTimer.ofDelay(lifeTime).name("TempFileDelete").call(file::delete);
		return file;
	}

	/**
	 * A temporary file (ten minutes of life) named after the name, filled with up to size bytes of the
	 * stream, which is closed.
	 */
	public static File getTempFileFilled(String name, InputStream is, int size) throws IOException {
		String ext = null;
		String prefix = name;
		int dot = name == null ? -1 : name.lastIndexOf('.');
		if (dot > 0) {
			prefix = name.substring(0, dot);
			ext = name.substring(dot + 1);
		}
		File file = createTempFile(10 * 60 * 1000L, prefix, ext);
		try (InputStream in = is; OutputStream os = new FileOutputStream(file)) {
			byte[] buf = new byte[8192];
			int left = size;
			int n;
			while (left > 0 && (n = in.read(buf, 0, Math.min(buf.length, left))) != -1) {
				os.write(buf, 0, n);
				left -= n;
			}
		}
		return file;
	}
}
