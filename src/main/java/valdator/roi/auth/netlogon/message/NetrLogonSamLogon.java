/*
 * Builds the NDR request for one network logon over the secure channel and decodes the answer.
 * NetlogonConnection supplies the authenticator credential and timestamp, sends the message, then
 * compares getReturnCredential with its own next credential and reads getStatus. encode_in writes
 * all scalars first and then the deferred string bodies in the same order as their pointers;
 * decode_out reads the return authenticator, then only the user session key from the validation
 * data, and then jumps to the status.
 */
package valdator.roi.auth.netlogon.message;

import jcifs.dcerpc.DcerpcMessage;
import jcifs.dcerpc.ndr.NdrBuffer;
import jcifs.dcerpc.ndr.NdrException;

/**
 * NetrLogonSamLogon (MS-NRPC 3.5.4.5.3, opnum 2) with network logon information (level 2): the
 * domain controller checks a client's challenge response; the answer carries the status and,
 * on success, the validation information (level 2).
 */
public class NetrLogonSamLogon extends DcerpcMessage {

	private static final int NETLOGON_NETWORK_INFORMATION = 2;
	private static final int NETLOGON_VALIDATION_SAM_INFO = 2;
	/** MSV1_0_ALLOW_SERVER_TRUST_ACCOUNT | MSV1_0_ALLOW_WORKSTATION_TRUST_ACCOUNT */
	private static final int PARAMETER_CONTROL = 0x00000820;
	/** offset of UserSessionKey in NETLOGON_VALIDATION_SAM_INFO */
	private static final int USER_SESSION_KEY_OFFSET = 120;

	private final String logonServer;
	private final String computerName;
	private final byte[] authenticatorCredential;
	private final int authenticatorTimestamp;
	private final String logonDomainName;
	private final String userName;
	private final String workstation;
	private final byte[] lmChallenge;
	private final byte[] ntResponse;
	private final byte[] lmResponse;

	/**
	 * Stays all zero when the answer has a null ReturnAuthenticator pointer, so the comparison in
	 * NetlogonConnection.logon then fails.
	 */
	private final byte[] returnCredential = new byte[8];
	/**
	 * Stays null unless the answer carries a non-null validation pointer.
	 */
	private NetlogonValidationSamInfo netlogonValidationSamInfo;
	private int status;

	public NetrLogonSamLogon(String logonServer, String computerName, byte[] authenticatorCredential, int authenticatorTimestamp, String logonDomainName,
			String userName, String workstation, byte[] lmChallenge, byte[] ntResponse, byte[] lmResponse) {
		this.logonServer = logonServer;
		this.computerName = computerName;
		this.authenticatorCredential = authenticatorCredential;
		this.authenticatorTimestamp = authenticatorTimestamp;
		this.logonDomainName = logonDomainName;
		this.userName = userName;
		this.workstation = workstation;
		this.lmChallenge = lmChallenge;
		this.ntResponse = ntResponse;
		this.lmResponse = lmResponse;
		// Packet type 0 marks a DCE/RPC request, and the flags send it as a single fragment.
		this.ptype = 0;
		this.flags = DCERPC_FIRST_FRAG | DCERPC_LAST_FRAG;
	}

	@Override
	public int getOpnum() {
		return 2;
	}

	@Override
	public void encode_in(NdrBuffer dst) throws NdrException {
		NdrUtil.encodeUniqueString(dst, logonServer, 0x20000);
		NdrUtil.encodeUniqueString(dst, computerName, 0x20004);
		// Authenticator
		dst.enc_ndr_long(0x20008);
		dst.writeOctetArray(authenticatorCredential, 0, 8);
		dst.enc_ndr_long(authenticatorTimestamp);
		// ReturnAuthenticator (in/out)
		dst.enc_ndr_long(0x2000c);
		dst.writeOctetArray(new byte[8], 0, 8);
		dst.enc_ndr_long(0);
		// LogonLevel and the NETLOGON_LEVEL union with its pointer to NETLOGON_NETWORK_INFO
		dst.enc_ndr_short(NETLOGON_NETWORK_INFORMATION);
		dst.enc_ndr_short(NETLOGON_NETWORK_INFORMATION);
		dst.enc_ndr_long(0x20010);
		// NETLOGON_NETWORK_INFO scalars: Identity, LmChallenge, NtChallengeResponse, LmChallengeResponse
		NdrUtil.encodeUnicodeStringHeader(dst, logonDomainName, 0x20014);
		dst.enc_ndr_long(PARAMETER_CONTROL);
		// These eight zero bytes complete the Identity scalars between ParameterControl and
		// UserName.
		dst.enc_ndr_long(0);
		dst.enc_ndr_long(0);
		NdrUtil.encodeUnicodeStringHeader(dst, userName, 0x20018);
		NdrUtil.encodeUnicodeStringHeader(dst, workstation, 0x2001c);
		// lmChallenge must hold at least 8 bytes; only the first 8 are sent.
		dst.writeOctetArray(lmChallenge, 0, 8);
		NdrUtil.encodeByteStringHeader(dst, ntResponse, 0x20020);
		NdrUtil.encodeByteStringHeader(dst, lmResponse, 0x20024);
		// the deferred referents, in order
		NdrUtil.encodeUnicodeStringBody(dst, logonDomainName);
		NdrUtil.encodeUnicodeStringBody(dst, userName);
		NdrUtil.encodeUnicodeStringBody(dst, workstation);
		NdrUtil.encodeByteStringBody(dst, ntResponse);
		NdrUtil.encodeByteStringBody(dst, lmResponse);
		// ValidationLevel
		dst.enc_ndr_short(NETLOGON_VALIDATION_SAM_INFO);
	}

	@Override
	public void decode_out(NdrBuffer src) throws NdrException {
		int stubStart = src.getIndex();
		// A nonzero pointer means an 8-byte credential and a timestamp follow; the timestamp is
		// read only to skip it.
		if (src.dec_ndr_long() != 0) {
			src.readOctetArray(returnCredential, 0, 8);
			src.dec_ndr_long();
		}
		src.dec_ndr_short(); // validation level
		if (src.dec_ndr_long() != 0) {
			// The session key is read at a fixed offset from the aligned start of the validation
			// data, so the rest of that structure is never decoded.
			src.align(4);
			int samInfo = src.getIndex();
			byte[] userSessionKey = new byte[16];
			src.setIndex(samInfo + USER_SESSION_KEY_OFFSET);
			src.readOctetArray(userSessionKey, 0, 16);
			netlogonValidationSamInfo = new NetlogonValidationSamInfo(userSessionKey);
		}
		// the status is the last value of the answer, after the deferred validation data
		src.setIndex(stubStart + alloc_hint - 4);
		status = src.dec_ndr_long();
	}

	public byte[] getReturnCredential() {
		return returnCredential;
	}

	public NetlogonValidationSamInfo getNetlogonValidationSamInfo() {
		return netlogonValidationSamInfo;
	}

	public int getStatus() {
		return status;
	}
}
