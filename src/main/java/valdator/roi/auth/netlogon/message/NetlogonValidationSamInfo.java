package valdator.roi.auth.netlogon.message;

/**
 * The part of NETLOGON_VALIDATION_SAM_INFO (MS-NRPC 2.2.1.4.11) the server needs: the user
 * session key, encrypted with the secure channel's session key.
 */
public class NetlogonValidationSamInfo {

	private final byte[] userSessionKey;

	public NetlogonValidationSamInfo(byte[] userSessionKey) {
		// The array is stored as given; its 16 bytes are still encrypted under the channel's
		// session key.
		this.userSessionKey = userSessionKey;
	}

	public byte[] getUserSessionKey() {
		return userSessionKey;
	}
}
