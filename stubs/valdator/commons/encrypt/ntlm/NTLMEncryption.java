package valdator.commons.encrypt.ntlm;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.digests.MD4Digest;

import valdator.commons.string.StringConverterUtils;

/**
 * Stands in for the maker's commons library (valdator.commons.encrypt.ntlm.NTLMEncryption): NT hash,
 * NTLMv1 and NTLMv2/LMv2 responses and session keys ([MS-NLMP] 3.3), hashes passed as hex.
 */
public class NTLMEncryption {

	/**
	 * MD4 of the UTF-16LE password.
	 */
	public byte[] getNTLMHash(String password) {
		byte[] pw = password.getBytes(StandardCharsets.UTF_16LE);
		MD4Digest md4 = new MD4Digest();
		md4.update(pw, 0, pw.length);
		byte[] hash = new byte[16];
		md4.doFinal(hash, 0);
		return hash;
	}

	/**
	 * The NTLMv1 response (24 bytes) to the challenge.
	 */
	public static byte[] encryptFromHash(String ntlmHashHex, byte[] challenge) throws GeneralSecurityException {
		return DesEncryption.response(StringConverterUtils.toByte(ntlmHashHex), challenge);
	}

	/**
	 * Recomputes an NTLMv2 (or LMv2) response from the client part it carries (all after the first 16
	 * bytes); equal to the given response when the password is right. upperDomain puts the domain in
	 * upper case.
	 */
	public static byte[] getCompletePasswordHash(byte[] response, String user, String ntlmHashHex, String domain, byte[] serverChallenge,
			boolean upperDomain) throws GeneralSecurityException {
		if (response == null || response.length <= 16) return null;
		byte[] ntowf = ntowfv2(ntlmHashHex, user, upperDomain ? domain.toUpperCase(Locale.ROOT) : domain);
		byte[] clientPart = new byte[response.length - 16];
		System.arraycopy(response, 16, clientPart, 0, clientPart.length);
		byte[] proof = hmacMd5(ntowf, concat(serverChallenge, clientPart));
		return concat(proof, clientPart);
	}

	public static String getCompletePasswordHash(String responseHex, String user, String ntlmHashHex, String domain, byte[] serverChallenge,
			boolean upperDomain) throws GeneralSecurityException {
		return StringConverterUtils.toHexString(
				getCompletePasswordHash(StringConverterUtils.toByte(responseHex), user, ntlmHashHex, domain, serverChallenge, upperDomain));
	}

	/**
	 * The NTLMv2 session base key (the key exchange key): HMAC-MD5 of the NTProofStr under NTOWFv2.
	 */
	public static byte[] getSessionBaseKey(String responseHex, String ntlmHashHex, String user, String domain) throws GeneralSecurityException {
		byte[] response = StringConverterUtils.toByte(responseHex);
		byte[] proof = new byte[16];
		System.arraycopy(response, 0, proof, 0, 16);
		return hmacMd5(ntowfv2(ntlmHashHex, user, domain), proof);
	}

	/**
	 * The exported session key: the client's encrypted random session key, RC4-decrypted with the key
	 * exchange key.
	 */
	public static byte[] getExportedSessionKey(byte[] keyExchangeKey, byte[] encryptedRandomSessionKey)
			throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
		return decryptRc4(keyExchangeKey, encryptedRandomSessionKey);
	}

	public static byte[] decryptRc4(byte[] key, byte[] data) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
		Cipher rc4 = Cipher.getInstance("ARCFOUR");
		rc4.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "ARCFOUR"));
		return rc4.update(data);
	}

	private static byte[] ntowfv2(String ntlmHashHex, String user, String domain) throws GeneralSecurityException {
		String identity = user.toUpperCase(Locale.ROOT) + (domain == null ? "" : domain);
		return hmacMd5(StringConverterUtils.toByte(ntlmHashHex), identity.getBytes(StandardCharsets.UTF_16LE));
	}

	private static byte[] hmacMd5(byte[] key, byte[] data) throws GeneralSecurityException {
		Mac mac = Mac.getInstance("HmacMD5");
		mac.init(new SecretKeySpec(key, "HmacMD5"));
		return mac.doFinal(data);
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] r = new byte[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}
}
