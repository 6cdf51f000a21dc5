/*
 * Computes a SHA-1 digest over content fed in chunks and renders it as lowercase hex; init must
 * come first, because it creates the digest that update and getHash use.
 */
package valdator.roi.contenthash.handler;

import valdator.roi.ejb.common.SessionController;

import java.security.MessageDigest;
import java.util.Map;

public class SHA1ContentHashHandler implements ContentHashHandler {
	private String ident;
	private MessageDigest sha1;

	@Override
	public void init(SessionController sessionController, Map<String, String> parameters, String ident) throws Exception {
		this.ident = ident;
		this.sha1 = MessageDigest.getInstance("SHA1");
	}

	@Override
	public void update(byte[] buffer, int offset, int len) throws Exception {
		sha1.update(buffer, offset, len);
	}

	@Override
	public String getIdent() {
		return ident;
	}

	@Override
	public String getHash() {
		byte[] hash = sha1.digest();
		StringBuffer sb = new StringBuffer("");
		for (int i = 0; i < hash.length; i++) {
			// Adding 0x100 always yields three hex digits, so substring(1) keeps two, e.g. 0x0a
			// becomes 0x10a, which gives "0a".
			sb.append(Integer.toString((hash[i] & 0xff) + 0x100, 16).substring(1));
		}
		return sb.toString();
	}
}
