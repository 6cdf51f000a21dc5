package valdator.roi.auth.netlogon;

import valdator.roi.auth.netlogon.message.NetrLogonSamLogon;
import valdator.roi.auth.netlogon.message.NetrServerAuthenticate3;
import valdator.roi.auth.netlogon.message.NetrServerReqChallenge;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import jcifs.dcerpc.DcerpcBinding;
import jcifs.dcerpc.DcerpcHandle;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.util.MD4;

/**
 * A Netlogon secure channel (MS-NRPC) of the server's machine account to a domain controller,
 * over the \PIPE\NETLOGON named pipe: challenge exchange, authentication with the strong
 * (MD5) session key and DES credentials, then network logons (NTLM pass-through) of users.
 */
public class NetlogonConnection implements AutoCloseable {

	static {
		// This registers the interface under the key "netlogon" so the \PIPE\NETLOGON endpoint
		// resolves to it; it runs before any handle is opened.
		DcerpcBinding.addInterface("netlogon", "12345678-1234-abcd-ef00-01234567cffb:1.0");
	}

	/** NETLOGON_NEG flags of NT4 to Windows 2003, including strong keys, without AES */
	private static final int NEGOTIATE_FLAGS = 0x000FFFFF;

	private static final int STATUS_SUCCESS = 0;

	private final String primaryName;
	private final String computerName;
	private final DcerpcHandle handle;
	private final byte[] sessionKey;
	private final byte[] storedCredential;

	/**
	 * Opens the secure channel.
	 *
	 * @param domainController host name or address of the domain controller
	 * @param domainControllerName NetBIOS name of the domain controller
	 * @param domainName NetBIOS name of the domain
	 * @param machineName NetBIOS name of the server's machine account (without $)
	 * @param machinePass password of the machine account
	 */
	public NetlogonConnection(String domainController, String domainControllerName, String domainName, String machineName, String machinePass)
			throws Exception {
		// The primary name is the domain controller's name with a leading double backslash.
		this.primaryName = "\\\\" + domainControllerName;
		this.computerName = machineName;
		// The pipe is opened with the machine account, whose name ends in $.
		NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(domainName, machineName + "$", machinePass);
		handle = DcerpcHandle.getHandle("ncacn_np:" + domainController + "[\\PIPE\\NETLOGON]", auth);
		try {
			byte[] clientChallenge = new byte[8];
			new SecureRandom().nextBytes(clientChallenge);
			NetrServerReqChallenge reqChallenge = new NetrServerReqChallenge(primaryName, computerName, clientChallenge);
			handle.sendrecv(reqChallenge);
			checkStatus(reqChallenge.getStatus(), "NetrServerReqChallenge");

			// The session key depends on both challenges, so it can only be computed after the
			// challenge exchange.
			sessionKey = computeSessionKey(ntHash(machinePass), clientChallenge, reqChallenge.getServerChallenge());
			byte[] clientCredential = computeCredential(clientChallenge);
			NetrServerAuthenticate3 authenticate = new NetrServerAuthenticate3(primaryName, machineName + "$", computerName, clientCredential,
					NEGOTIATE_FLAGS);
			handle.sendrecv(authenticate);
			checkStatus(authenticate.getStatus(), "NetrServerAuthenticate3");
			// The domain controller proves it knows the same key: its credential must equal the
			// DES of the server challenge.
			if (!Arrays.equals(authenticate.getServerCredential(), computeCredential(reqChallenge.getServerChallenge())))
				throw new IOException("Netlogon: the domain controller's credential does not match");
			// The stored credential starts as the client credential and is advanced by every
			// logon.
			storedCredential = clientCredential;
		} catch (Exception e) {
			// On failure the constructor returns no object that could be closed, so the pipe is
			// closed here.
			handle.close();
			throw e;
		}
	}

	/**
	 * The session key of the secure channel, with which the user session keys of the answers are
	 * encrypted.
	 */
	public byte[] getSessionKey() {
		// This returns the internal array that computeCredential uses, so callers must not change
		// it.
		return sessionKey;
	}

	/**
	 * Lets the domain controller check the challenge response of a user (network logon). The
	 * answer's status is 0 on success.
	 */
	public synchronized NetrLogonSamLogon logon(String userDomain, String userName, String workstation, byte[] challenge, byte[] ntResponse,
			byte[] lmResponse) throws Exception {
		// Seconds since the epoch, cut to 32 bits.
		int timestamp = (int) (System.currentTimeMillis() / 1000L);
		// The authenticator is the credential of the stored value plus the timestamp.
		addToCredential(storedCredential, timestamp);
		NetrLogonSamLogon samLogon = new NetrLogonSamLogon(primaryName, computerName, computeCredential(storedCredential), timestamp, userDomain,
				userName, workstation, challenge, ntResponse, lmResponse);
		handle.sendrecv(samLogon);
		// The domain controller answers with the credential of the advanced value plus 1, and that
		// value is kept for the next call.
		addToCredential(storedCredential, 1);
		if (!Arrays.equals(samLogon.getReturnCredential(), computeCredential(storedCredential)))
			throw new IOException("Netlogon: the domain controller's return authenticator does not match");
		return samLogon;
	}

	@Override
	public void close() throws IOException {
		handle.close();
	}

	private static void checkStatus(int status, String call) throws IOException {
		if (status != STATUS_SUCCESS)
			throw new IOException("Netlogon " + call + " failed: 0x" + Integer.toHexString(status));
	}

	private static byte[] ntHash(String password) {
		MD4 md4 = new MD4();
		// This is the NT hash: MD4 over the UTF-16LE password, 16 bytes, used as the HMAC key.
		md4.update(password.getBytes(StandardCharsets.UTF_16LE));
		return md4.digest();
	}

	/**
	 * MS-NRPC 3.1.4.3.2: HMAC-MD5 of the password hash over MD5(0, client challenge, server
	 * challenge).
	 */
	private static byte[] computeSessionKey(byte[] ntHash, byte[] clientChallenge, byte[] serverChallenge) throws Exception {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		// These are the four zero bytes that come before the challenges.
		md5.update(new byte[4]);
		md5.update(clientChallenge);
		md5.update(serverChallenge);
		Mac hmac = Mac.getInstance("HmacMD5");
		hmac.init(new SecretKeySpec(ntHash, "HmacMD5"));
		return hmac.doFinal(md5.digest());
	}

	/**
	 * MS-NRPC 3.1.4.4.1: the input encrypted with DES under the first and then the second seven
	 * bytes of the session key.
	 */
	private byte[] computeCredential(byte[] input) throws Exception {
		// The session key needs at least 14 bytes; HMAC-MD5 gives 16, and the last two are unused
		// here.
		byte[] temp = des(Arrays.copyOfRange(sessionKey, 0, 7), input);
		return des(Arrays.copyOfRange(sessionKey, 7, 14), temp);
	}

	private static byte[] des(byte[] key7, byte[] data) throws Exception {
		Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
		des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(expandKey(key7), "DES"));
		// Only the first 8 bytes of data are encrypted, so the input must have at least 8 bytes;
		// the result has 8.
		return des.doFinal(data, 0, 8);
	}

	/**
	 * Spreads 56 key bits over 8 bytes, 7 bits each, as DES expects.
	 */
	private static byte[] expandKey(byte[] k) {
		byte[] key = new byte[8];
		// k[0] >> 1 sign-extends, and & 0x7f drops those bits: 0xFF gives 0x7F, which the loop
		// turns into 0xFE.
		key[0] = (byte) ((k[0] >> 1) & 0x7f);
		key[1] = (byte) (((k[0] & 0x01) << 6) | ((k[1] & 0xff) >> 2));
		key[2] = (byte) (((k[1] & 0x03) << 5) | ((k[2] & 0xff) >> 3));
		key[3] = (byte) (((k[2] & 0x07) << 4) | ((k[3] & 0xff) >> 4));
		key[4] = (byte) (((k[3] & 0x0f) << 3) | ((k[4] & 0xff) >> 5));
		key[5] = (byte) (((k[4] & 0x1f) << 2) | ((k[5] & 0xff) >> 6));
		key[6] = (byte) (((k[5] & 0x3f) << 1) | ((k[6] & 0xff) >> 7));
		key[7] = (byte) (k[6] & 0x7f);
		for (int i = 0; i < 8; i++)
			key[i] = (byte) (key[i] << 1);
		return key;
	}

	/**
	 * Adds the value to the first four bytes of the credential as a little-endian number.
	 */
	private static void addToCredential(byte[] credential, int value) {
		long low = (credential[0] & 0xffL) | ((credential[1] & 0xffL) << 8) | ((credential[2] & 0xffL) << 16) | ((credential[3] & 0xffL) << 24);
		// The value is added as unsigned and wraps at 32 bits: FF FF FF FF plus 1 gives 00 00 00
		// 00. Bytes 4 to 7 are never changed.
		low = (low + (value & 0xffffffffL)) & 0xffffffffL;
		credential[0] = (byte) low;
		credential[1] = (byte) (low >> 8);
		credential[2] = (byte) (low >> 16);
		credential[3] = (byte) (low >> 24);
	}
}
