package valdator.commons.rsakeys;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Stands in for the maker's commons library (valdator.commons.rsakeys.RSAKeysUtils): an RSA key pair
 * (2048 bit; keys as X.509 / PKCS#8 bytes) and string encryption with it (RSA/PKCS#1 in blocks, base64).
 */
public class RSAKeysUtils {

	private static final int KEY_SIZE = 2048;

	private PublicKey publicKey;
	private PrivateKey privateKey;

	public void generateKeys() throws GeneralSecurityException {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(KEY_SIZE);
		KeyPair pair = gen.generateKeyPair();
		publicKey = pair.getPublic();
		privateKey = pair.getPrivate();
	}

	public byte[] getPublicKey() {
		return publicKey.getEncoded();
	}

	public byte[] getPrivateKey() {
		return privateKey.getEncoded();
	}

	public void setPublicKey(byte[] key) throws GeneralSecurityException {
		publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
	}

	public void setPrivateKey(byte[] key) throws GeneralSecurityException {
		privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key));
	}

	/**
	 * Encrypts with the public key.
	 */
	public String encodeString(String text) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		return Base64.getEncoder().encodeToString(blocks(cipher, text.getBytes(StandardCharsets.UTF_8), KEY_SIZE / 8 - 11));
	}

	/**
	 * Decrypts with the private key.
	 */
	public String decodeString(String encoded) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
		return new String(blocks(cipher, Base64.getMimeDecoder().decode(encoded), KEY_SIZE / 8), StandardCharsets.UTF_8);
	}

	private static byte[] blocks(Cipher cipher, byte[] data, int blockSize) throws GeneralSecurityException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		for (int pos = 0; pos < data.length; pos += blockSize) {
			byte[] out = cipher.doFinal(data, pos, Math.min(blockSize, data.length - pos));
			bos.write(out, 0, out.length);
		}
		return bos.toByteArray();
	}
}
