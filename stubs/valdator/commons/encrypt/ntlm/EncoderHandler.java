package valdator.commons.encrypt.ntlm;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the maker's commons library (valdator.commons.encrypt.ntlm.EncoderHandler): reversible
 * encryption of a password with a key made from two strings (AES, key = SHA-256 of both, random IV
 * stored in front, base64).
 */
public class EncoderHandler {

	private final SecretKeySpec key;

	public EncoderHandler(String keyPart1, String keyPart2) throws GeneralSecurityException {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest((keyPart1 + "\n" + keyPart2).getBytes(StandardCharsets.UTF_8));
		byte[] k = new byte[16];
		System.arraycopy(digest, 0, k, 0, 16);
		this.key = new SecretKeySpec(k, "AES");
	}

	public String getEncodedPassword(String password) throws GeneralSecurityException {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
		byte[] enc = cipher.doFinal(password.getBytes(StandardCharsets.UTF_8));
		byte[] all = new byte[16 + enc.length];
		System.arraycopy(iv, 0, all, 0, 16);
		System.arraycopy(enc, 0, all, 16, enc.length);
		return Base64.getEncoder().encodeToString(all);
	}

	public String getPassword(String encoded) throws GeneralSecurityException {
		byte[] all = Base64.getDecoder().decode(encoded);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(all, 0, 16));
		return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
	}
}
