package valdator.roi.contenthash.handler;

import valdator.roi.ejb.common.SessionController;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;

/**
 * Hashes content with MD5 and returns it as lowercase hex.
 */
public class MD5ContentHashHandler implements ContentHashHandler {
	private String ident;
	private MessageDigest md5;

	@Override
	public void init(SessionController sessionController, Map<String, String> parameters, String ident) throws Exception {
		this.ident = ident;
		this.md5 = MessageDigest.getInstance("MD5");

	}

	@Override
	public void update(byte[] buffer, int offset, int len) throws Exception {
		md5.update(buffer, offset, len);
	}

	@Override
	public String getIdent() {
		return ident;
	}

	@Override
	public String getHash() {
		// digest() resets the digest, so a second getHash call hashes empty input.
		byte[] hash = md5.digest();
		// BigInteger drops leading zero bytes, so the hex is left-padded to 32 characters, e.g.
		// a first byte 0x0a gives "0a..." not "a...".
		return String.format("%032x", new BigInteger(1, hash));
	}

}
