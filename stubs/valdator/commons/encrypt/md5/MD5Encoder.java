package valdator.commons.encrypt.md5;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * Stands in for the maker's commons library (valdator.commons.encrypt.md5.MD5Encoder): the MD5 of a
 * stream as hex.
 */
public class MD5Encoder {

	public static String getMD5(InputStream is) throws IOException {
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		byte[] buf = new byte[8192];
		int n;
		while ((n = is.read(buf)) != -1) {
			md5.update(buf, 0, n);
		}
		return HexFormat.of().formatHex(md5.digest());
	}
}
