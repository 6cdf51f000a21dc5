package valdator.roi.ejb.common;

/**
 * Checks a credential against the stored hashes instead of a clear password (e.g. the NTLM SASL
 * exchange of CheckCredentialSASLNtlm).
 */
public interface CheckCredentialInterface {

	/**
	 * True when the credential is accepted; failures may also be thrown.
	 */
	public boolean checkCredential(CredentialObject credential, String lmHash, String ntlmHash, String ngosPassword) throws Exception;
}
