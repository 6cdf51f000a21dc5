/*
 * Encodes the client challenge together with the server and computer names, and decodes the 8-byte
 * server challenge and the status; NetlogonConnection feeds both challenges into the session key.
 */
package valdator.roi.auth.netlogon.message;

import jcifs.dcerpc.DcerpcMessage;
import jcifs.dcerpc.ndr.NdrBuffer;
import jcifs.dcerpc.ndr.NdrException;

/**
 * NetrServerReqChallenge (MS-NRPC 3.5.4.4.1, opnum 4): exchanges the client and server
 * challenges that start a secure channel.
 */
public class NetrServerReqChallenge extends DcerpcMessage {

	private final String primaryName;
	private final String computerName;
	private final byte[] clientChallenge;
	/**
	 * Filled by decode_out and left zero until an answer has been decoded.
	 */
	private final byte[] serverChallenge = new byte[8];
	private int status;

	public NetrServerReqChallenge(String primaryName, String computerName, byte[] clientChallenge) {
		this.primaryName = primaryName;
		this.computerName = computerName;
		this.clientChallenge = clientChallenge;
		this.ptype = 0;
		this.flags = DCERPC_FIRST_FRAG | DCERPC_LAST_FRAG;
	}

	@Override
	public int getOpnum() {
		return 4;
	}

	@Override
	public void encode_in(NdrBuffer dst) throws NdrException {
		NdrUtil.encodeUniqueString(dst, primaryName, 0x20000);
		NdrUtil.encodeRefString(dst, computerName);
		// Only the first 8 bytes of the client challenge are sent.
		dst.writeOctetArray(clientChallenge, 0, 8);
	}

	@Override
	public void decode_out(NdrBuffer src) throws NdrException {
		src.readOctetArray(serverChallenge, 0, 8);
		// The status follows the challenge; NetlogonConnection rejects any nonzero value.
		status = src.dec_ndr_long();
	}

	public byte[] getServerChallenge() {
		return serverChallenge;
	}

	public int getStatus() {
		return status;
	}
}
