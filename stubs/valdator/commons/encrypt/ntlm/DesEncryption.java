package valdator.commons.encrypt.ntlm;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import valdator.commons.string.StringConverterUtils;

/**
 * Stands in for the maker's commons library (valdator.commons.encrypt.ntlm.DesEncryption): the LAN
 * Manager hash of a password (hex) and the DES challenge response computed from it.
 */
public class DesEncryption {

	private static final byte[] LM_MAGIC = "KGS!@#$%".getBytes(StandardCharsets.US_ASCII);

	/**
	 * The LM hash of the password, as hex.
	 */
	public String getBaseDESPassword(String password) {
		byte[] pw = new byte[14];
		byte[] upper = password.toUpperCase(Locale.ROOT).getBytes(StandardCharsets.ISO_8859_1);
		System.arraycopy(upper, 0, pw, 0, Math.min(14, upper.length));
		byte[] hash = new byte[16];
		System.arraycopy(des(pw, 0, LM_MAGIC), 0, hash, 0, 8);
		System.arraycopy(des(pw, 7, LM_MAGIC), 0, hash, 8, 8);
		return StringConverterUtils.toHexString(hash);
	}

	/**
	 * The 24 byte response to the challenge for the hash given as hex (null for a null hash).
	 */
	public byte[] getDesEncodedPasswordFromBase(String hashHex, byte[] challenge) {
		if (hashHex == null) return null;
		return response(StringConverterUtils.toByte(hashHex), challenge);
	}

	/**
	 * The response to the challenge for the LM hash of the password, as hex.
	 */
	public String getDesEncodedPasswordAsHexString(byte[] challenge, String password) {
		return StringConverterUtils.toHexString(getDesEncodedPasswordFromBase(getBaseDESPassword(password), challenge));
	}

	/**
	 * The 16 byte hash, padded to 21 bytes, gives three DES keys that each encrypt the challenge.
	 */
	static byte[] response(byte[] hash, byte[] challenge) {
		byte[] key = new byte[21];
		System.arraycopy(hash, 0, key, 0, Math.min(16, hash.length));
		byte[] result = new byte[24];
		for (int i = 0; i < 3; i++) {
			System.arraycopy(des(key, i * 7, challenge), 0, result, i * 8, 8);
		}
		return result;
	}

	/**
	 * Encrypts 8 bytes with the DES key made from 7 bytes of key material at the offset.
	 */
	static byte[] des(byte[] material, int offset, byte[] data) {
		byte[] k = new byte[8];
		k[0] = material[offset];
		k[1] = (byte) (material[offset] << 7 | (material[offset + 1] & 0xFF) >>> 1);
		k[2] = (byte) (material[offset + 1] << 6 | (material[offset + 2] & 0xFF) >>> 2);
		k[3] = (byte) (material[offset + 2] << 5 | (material[offset + 3] & 0xFF) >>> 3);
		k[4] = (byte) (material[offset + 3] << 4 | (material[offset + 4] & 0xFF) >>> 4);
		k[5] = (byte) (material[offset + 4] << 3 | (material[offset + 5] & 0xFF) >>> 5);
		k[6] = (byte) (material[offset + 5] << 2 | (material[offset + 6] & 0xFF) >>> 6);
		k[7] = (byte) (material[offset + 6] << 1);
		for (int i = 0; i < 8; i++) {
			int b = k[i] & 0xFE;
			k[i] = (byte) (b | (Integer.bitCount(b) % 2 == 0 ? 1 : 0));
		}
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DES"));
			return cipher.doFinal(data, 0, 8);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("DES not available", e);
		}
	}
}
