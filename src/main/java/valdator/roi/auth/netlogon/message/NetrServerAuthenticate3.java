/*
 * Encodes the request that sends the client credential and the requested flags for a workstation
 * secure channel, and decodes the domain controller's credential, its negotiated flags and the
 * status. NetlogonConnection checks getServerCredential against its own credential of the server
 * challenge before it trusts the channel.
 */
package valdator.roi.auth.netlogon.message;

import jcifs.dcerpc.DcerpcMessage;
import jcifs.dcerpc.ndr.NdrBuffer;
import jcifs.dcerpc.ndr.NdrException;

/**
 * NetrServerAuthenticate3 (MS-NRPC 3.5.4.4.2, opnum 26): proves the machine account's knowledge
 * of the session key and sets up the secure channel.
 */
public class NetrServerAuthenticate3 extends DcerpcMessage {

	/** WorkstationSecureChannel */
	public static final int WORKSTATION_SECURE_CHANNEL = 2;

	private final String primaryName;
	private final String accountName;
	private final String computerName;
	private final byte[] clientCredential;
	/**
	 * Not final: decode_out replaces the requested flags with the ones the domain controller
	 * returns.
	 */
	private int negotiateFlags;
	private final byte[] serverCredential = new byte[8];
	private int status;

	public NetrServerAuthenticate3(String primaryName, String accountName, String computerName, byte[] clientCredential, int negotiateFlags) {
		this.primaryName = primaryName;
		this.accountName = accountName;
		this.computerName = computerName;
		this.clientCredential = clientCredential;
		this.negotiateFlags = negotiateFlags;
		this.ptype = 0;
		this.flags = DCERPC_FIRST_FRAG | DCERPC_LAST_FRAG;
	}

	@Override
	public int getOpnum() {
		return 26;
	}

	@Override
	public void encode_in(NdrBuffer dst) throws NdrException {
		// Only PrimaryName is a unique pointer; AccountName and ComputerName are reference strings
		// and are written without a pointer value.
		NdrUtil.encodeUniqueString(dst, primaryName, 0x20000);
		NdrUtil.encodeRefString(dst, accountName);
		dst.enc_ndr_short(WORKSTATION_SECURE_CHANNEL);
		NdrUtil.encodeRefString(dst, computerName);
		// Only the first 8 credential bytes are sent.
		dst.writeOctetArray(clientCredential, 0, 8);
		dst.enc_ndr_long(negotiateFlags);
	}

	@Override
	public void decode_out(NdrBuffer src) throws NdrException {
		src.readOctetArray(serverCredential, 0, 8);
		negotiateFlags = src.dec_ndr_long();
		// The account RID is read only to reach the status, which comes last.
		src.dec_ndr_long(); // AccountRid
		status = src.dec_ndr_long();
	}

	public byte[] getServerCredential() {
		return serverCredential;
	}

	public int getNegotiateFlags() {
		return negotiateFlags;
	}

	public int getStatus() {
		return status;
	}
}
