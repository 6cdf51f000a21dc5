package valdator.roi.ejb.common;

import valdator.commons.encrypt.ntlm.DesEncryption;
import valdator.commons.encrypt.ntlm.NTLMEncryption;
import valdator.commons.utils.ChallengeGenerator;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.bouncycastle.util.encoders.Base64;

/**
 * Diese Klasse dient dem Prüfen der übergebenen Anmeldename und Passwort Daten in Verbindung einer
 * SASL Anfrage. Die Klasse validiert die NTLM SASL Authentication Anfragen.
 */
public class CheckCredentialSASLNtlm implements CheckCredentialInterface {

	/**
	 * Set by getType2Message and used as the challenge in checkCredential, so a type 2 message
	 * must be built before credentials are checked.
	 */
	private byte[] serverNonce = null;
	private String domain = null;
	private String host = null;
	private String user = null;
	private byte[] lmResponse = null;
	private byte[] ntResponse = null;
	/**
	 * The 8-byte header "NTLMSSP\0" that starts every message. It is also written at offset 0 of
	 * the type 2 message.
	 */
	private static byte[] ntlmSignature = {78, 84, 76, 77, 83, 83, 80, 0}; //NTLMSSP\0
	
	/**
	 * Method to initalize the internal objects with the received data.
	 *	
	 * @param byte[] msg
	 * @exception Exception
	 *	
	 */
	public void setType1Message(byte[] msg) throws Exception {
		// This check rejects null input and any message of 8 bytes or fewer.
		if (!checkMessageSignatur(msg)) {
			throw new Exception("Bad type 1 NTLM message"); 
		}
		
		int msgLen = msg.length;
		//the message type has to be 1
		if ( (msgLen <= 9) || (msg[8] != 0x01)) {
			throw new Exception("Bad type 1 NTLM message"); 
		}

		//Flags
		int flags = 0;
		if (msgLen > 15) {
			// Negotiate flags are read from bytes 12-15. The value is not used afterwards, but a
			// message of 15 bytes or fewer is rejected.
			flags = byteArrayToInt(new byte[]{msg[12],msg[13],msg[14],msg[15]}); 
		}
		else {
			throw new Exception("Bad type 1 NTLM message");
		}
		//Sub Domain
		int domainLen = -1;
		if (msgLen > 20) {
			// Lengths are 16-bit. Padding the upper two bytes with zeros makes byteArrayToInt
			// return 0..65535.
			domainLen = byteArrayToInt(new byte[]{msg[16],msg[17],0,0});
		}
		
		int domainOffset = -1;
		if (msgLen >= 24) {
			domainOffset = byteArrayToInt(new byte[]{msg[20],msg[21],msg[22],msg[23]});
		}
		//Sub Workstation
		int subWorkstationLen = -1;
		if (msgLen > 28) {
			subWorkstationLen = byteArrayToInt(new byte[]{msg[24],msg[25],0,0});
		}

		int subWorkstationOffset = -1;
		if (msgLen >= 32) {
			subWorkstationOffset = byteArrayToInt(new byte[]{msg[28],msg[29],msg[30],msg[31]});
		}
		
		// The domain and workstation are optional in type 1 and read as US-ASCII. A missing or
		// out-of-range field leaves the value null, because a -1 length fails in subByteArray.
		domain = byteArrayToString(msg, domainLen, domainOffset,false); 	
		host = byteArrayToString(msg, subWorkstationLen, subWorkstationOffset,false);
	}

	/**
	 * Method to initalize the internal objects with the received data.
	 *	
	 * @param String msg
	 * @exception Exception
	 *	
	 */
	public void setType1Message(String msg) throws Exception {
		byte[] msgDecoded = Base64.decode(msg);
		setType1Message(msgDecoded);
	}
	
	/**
	 * Method to generate the Type 2 message
	 *	
	 * @return byte[]
	 * @exception Exception
	 *
	 */
	public byte[] getType2Message() throws Exception {

		// Layout of the 40 bytes: signature 0-7, type 8-11, target name len/maxlen/offset 12-19,
		// flags 20-23, challenge 24-31, reserved 32-39.
		int numberOfBytes = 40;
		byte[] msg = new byte[numberOfBytes];		
		int offset = 0;
	
		//NTLMSSP\0
		addBytesToByteArray(msg,ntlmSignature,offset);
		offset = 8;
		//NTLMSSP Message: NTLMSSP_CHALLENGE(2)
		//NTLM Negotiate Flags 0x00008201
		byte[] temp1 = {2,0,0,0,0,0,0,0,40,0,0,0,1,-126,0,0};
		addBytesToByteArray(msg,temp1,offset);
		offset = 24;
		//Server Challenge 8byte
		serverNonce = ChallengeGenerator.getRealChallenge(8);
		addBytesToByteArray(msg,serverNonce,offset);
		offset = 32;
		//Reserved
		byte[] temp2 = {0,0,0,0,0,0,0,0};
		addBytesToByteArray(msg,temp2,offset);
		
	    return msg;
	}

	/**
	 * Method to generate the Type 2 message
	 *	
	 * @return String
	 * @exception Exception
	 *
	 */
	public String getType2MessageB64() throws Exception {
		return new String(Base64.encode(getType2Message()));
	}
	
	/**
	 * Initialisate the internal object with the received Type 3
	 * messages.
	 *	
	 * @param byte[] msg
	 * @exception Exception
	 *
	 */
	public void setType3Message(byte[] msg) throws Exception {

		if (!checkMessageSignatur(msg)) {
			throw new Exception("Bad type 3 NTLM message"); 
		}
		int msgLen = msg.length;
		//the message type has to be 3
		if ( (msgLen <= 9) || (msg[8] != 0x03)) {
			throw new Exception("Bad type 3 NTLM message"); 
		}

		//LMResponse Len
		int lmRespLen = -1;
		// Each security buffer is 8 bytes: a 16-bit length, a 16-bit maximum length that is
		// skipped, and a 32-bit offset. Any message too short for a field is rejected.
		if (msgLen > 14) {
			lmRespLen = byteArrayToInt(new byte[]{msg[12],msg[13],0,0});	
		}
		else {
			throw new Exception("Bad type 3 NTLM message"); 
		}
		//LMResponse Offset
		int lmRespOffset = -1;
		if (msgLen > 20) {
			lmRespOffset = byteArrayToInt(new byte[]{msg[16],msg[17],msg[18],msg[19]});
		}
		else {
			throw new Exception("Bad type 3 NTLM message"); 
		}
		
		//NTLM Response Len
		int ntRespLen = -1;
		if (msgLen > 22) {
			ntRespLen = byteArrayToInt(new byte[]{msg[20],msg[21],0,0});
		}
		else {
			throw new Exception("Bad type 3 NTLM message"); 
		}
		//NTLM Response Offset
		int ntRespOffset = -1;
		if (msgLen > 28) {
			ntRespOffset = byteArrayToInt(new byte[]{msg[24],msg[25],msg[26],msg[27]});
		}
		else {
			throw new Exception("Bad type 3 NTLM message");
		}

		//Domain Len
		int domainLen = -1;
		if (msgLen > 30) {
			domainLen = byteArrayToInt(new byte[]{msg[28],msg[29],0,0});
		}
		else {
			throw new Exception("Bad type 3 NTLM message");
		}

		//Domain Offset
		int domainOffset = -1;
		if (msgLen > 36) {
			domainOffset = byteArrayToInt(new byte[]{msg[32],msg[33],msg[34],msg[35]});
		}
		else {
			throw new Exception("Bad type 3 NTLM message"); 
		}
		
		//User Len
		int userLen = -1;
		if (msgLen > 38) {
			userLen = byteArrayToInt(new byte[]{msg[36],msg[37],0,0});
		}
		else {
			throw new Exception("Bad type 3 NTLM message");
		}

		//User Offset
		int userOffset = -1;
		if (msgLen > 44) {
			userOffset = byteArrayToInt(new byte[]{msg[40],msg[41],msg[42],msg[43]});
		}
		else {
			throw new Exception("Bad type 3 NTLM message");
		}
		
		//SubHost Len
		int subHostLen = -1;
		if (msgLen > 46) {
			subHostLen = byteArrayToInt(new byte[]{msg[44],msg[45],0,0});
		}
		else {
			throw new Exception("Bad type 3 NTLM message");
		}

		//SubHost Offset
		int subHostOffset = -1;
		if (msgLen > 52) {
			subHostOffset = byteArrayToInt(new byte[]{msg[48],msg[49],msg[50],msg[51]});
		}
		else {
			throw new Exception("Bad type 3 NTLM message");
		}
		
		//Message Len
		int messageLen = -1;
		// Bytes 56-63 are optional. If they are missing, the values stay -1. Neither value is used
		// below.
		if (msgLen >= 60) {
			messageLen = byteArrayToInt(new byte[]{msg[56],msg[57],msg[58],msg[59]});
		}
		
		//Flags
		int flags = -1;
		if (msgLen >= 64) {
			flags = byteArrayToInt(new byte[]{msg[60],msg[61],msg[62],msg[63]});
		}
		
		// Type 3 strings are read as UTF-16LE, unlike the ASCII strings in type 1.
		domain = byteArrayToString(msg, domainLen, domainOffset, true); 
		user = byteArrayToString(msg, userLen, userOffset, true);
		host = byteArrayToString(msg, subHostLen, subHostOffset, true);
		
		// If an offset or length falls outside the message, the response becomes null and cannot
		// match in checkCredential.
		lmResponse = subByteArray(msg, lmRespLen, lmRespOffset);
		ntResponse = subByteArray(msg, ntRespLen, ntRespOffset);
			
	}
	
	/**
	 * 
	 * Method to identify the message.
	 *	
	 * @param String type3MessageB64 as Base64 encoded
	 * @exception Exception
	 *
	 */
	public void setType3Message(String type3MessageB64) throws Exception {
		byte[] msgDecoded = Base64.decode(type3MessageB64);
		setType3Message(msgDecoded);
	}

	/**
	 * 
	 * Method to identify the USER from the type 3 message.
	 *	
	 * @return String the user
	 *
	 */
	public String getUserName() {
		return user;
	}

	/**
	 * Method to check the initialized data with the password hashes
	 *	
	 * @param credential not used here
	 * @param lmHash the LM hash
	 * @param ntlmHash the NTLM hash
	 * @param ngosPassword not used here
	 * @return boolean true if successfull
	 * @exception Exception
	 *
	 */
	@Override
	public boolean checkCredential(CredentialObject credential, String lmHash, String ntlmHash, String ngosPassword) throws Exception {
		// The checks run in order: plain LM response, then plain NTLM response, then two
		// getCompletePasswordHash variants. The first match wins.
		boolean connected = false;		
		/*
		 * Check LM
		 */
		DesEncryption des = new DesEncryption();

		//Server Nonce => encry. with => lmHash (lmhash)
		byte[] lmPassword = des.getDesEncodedPasswordFromBase(lmHash, serverNonce);
		
		//Server Nonce => encry. with => ntlmHash (nthash)
		NTLMEncryption ng = new NTLMEncryption();
		byte[] ntlmPassword = ng.encryptFromHash(ntlmHash, serverNonce);
		
		//make compare
		if (Arrays.equals(lmResponse, lmPassword)) {
			connected = true;
		}
		else if (Arrays.equals(ntResponse, ntlmPassword)) {
			connected = true;
		}
		
		if (!connected) {
			String domain_ = domain;
			// A null domain is passed on as an empty string.
			if (domain_ == null) {
				domain_ = "";
			}
			
			byte[] resultHash = NTLMEncryption.getCompletePasswordHash(lmResponse, user, ntlmHash, domain_, serverNonce, false);
			if (Arrays.equals(lmResponse, resultHash)) {
				connected = true;
			}
			
			if (!connected) {
				resultHash = NTLMEncryption.getCompletePasswordHash(lmResponse, user, ntlmHash, domain_, serverNonce, true);
				if (Arrays.equals(lmResponse, resultHash)) {
					connected = true;
				}
			}
		}
		
		return connected;
	}
	
	/**
	 * Hilfe Methode um zu prüfen ob es wirklich ein NTLM Header ist.
	 *	
	 * @param byte[] message
	 * @return boolean, true wenn es ein Header ist.
	 */
	private boolean checkMessageSignatur(byte[] message) {
		boolean valide = false;
		int signatureLen = ntlmSignature.length;

		// The message must be longer than the signature. If any byte differs, the loop stops with
		// false.
		if (message != null && message.length > signatureLen) {
			for (int i=0; i<signatureLen; i++) {
				if (message[i] != ntlmSignature[i]) {
					valide = false;
					break;
				}
				valide = true;
			}
		}
		return valide;
	}
	
	/**
	 * This method returns a byte-array which contains a subarea of the given byte-array.
	 *	
	 * @param byte[] bytes the array to read
	 * @param int len the Length of the substring
	 * @param int offset the start at which the substring should taken
	 * @return  byte[] with the characters at the given position
	 *
	 */
	public static byte[] subByteArray(byte[] bytes, int len, int offset) {
		byte[] subBytes = null;
		
		// Returns null for a null array, a length of 0 or less, an offset of 0 or less, or a slice
		// past the end. For example, len 24 at offset 64 needs at least 88 bytes.
		if (bytes != null && len > 0 && offset > 0 && len <= bytes.length && offset <= bytes.length - len) {
			subBytes = new byte[len];
			for (int i=0; i<len; i++) {
				subBytes[i] = bytes[offset+i];
			}
		}
		
		return subBytes;
	}


	/**
	 * Method to convert a little endian byte-array into an integer.
	 *	
	 * @param byte[] to convert
	 * @return converted byte[] as integer
	 * 
	 */
	public static int byteArrayToInt(byte[] bytes) {	
		// Expects at least 4 bytes and reads only the first 4 as little-endian. For example,
		// {0x28,0,0,0} gives 40.
		ByteBuffer buffer = ByteBuffer.allocate(bytes.length);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.put(bytes);
		return buffer.getInt(0);
	}
	
	/**
	 * This method return an substring of the given byte-array as String.
	 *	
	 * @param byte[] bytes to read from
	 * @param int len the Length of the substring
	 * @param int offset the start at which the substring should taken
	 * @param boolean isUnicode - true for UTF-16LE, false for US-ASCII
	 * @return String
	 *  
	 */
	public static String byteArrayToString(byte[] bytes, int len, int offset, boolean isUnicode) throws Exception {
		String result = null;
		// Returns null whenever subByteArray rejects the range.
		byte[] subBytes = subByteArray(bytes , len , offset);
		if (subBytes != null) {
			if (isUnicode) {
				result = new String(subBytes, "UTF-16LE");
			}
			else {
				result = new String(subBytes, "US-ASCII");
			}
		}
		
		return result;
	}
	
	/**
	 * This method adds an byte-array to another byte-array from a special position.
	 *	
	 * @param byte[] destinationBytes containing the byte to insert the bytes
	 * @param byte[] sourceBytes to add
	 * @param int destinationOffset in the first array - position where to start
	 * @return  byte[] where the bytes has been replaces
	 *
	 */
	public static byte[] addBytesToByteArray(byte[] destinationBytes, byte[] sourceBytes, int destinationOffset) {
		int sourceLen = sourceBytes.length;
		// If the source does not fit at the offset, nothing is copied and the destination is
		// returned unchanged.
		if ((sourceLen+destinationOffset) <= destinationBytes.length) {
			for (int i=0; i<sourceLen; i++) {
				destinationBytes[i+destinationOffset] = sourceBytes[i];
			}
		}
		return destinationBytes;
	}
	
}
