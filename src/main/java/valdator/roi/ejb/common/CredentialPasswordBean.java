package valdator.roi.ejb.common;

/**
 * The encoded password and the NTLM and LM hashes of a user.
 */
public class CredentialPasswordBean implements java.io.Serializable {

	/**
	 * Each of the three values is set on its own, and nothing here keeps them consistent with one
	 * another.
	 */
	private String ngosPassword;
	private String ntlmHash;
	private String lmHash;

	public String getNgosPassword() {
		return ngosPassword;
	}

	public void setNgosPassword(String ngosPassword) {
		this.ngosPassword = ngosPassword;
	}

	public String getNtlmHash() {
		return ntlmHash;
	}

	public void setNtlmHash(String ntlmHash) {
		this.ntlmHash = ntlmHash;
	}

	public String getLmHash() {
		return lmHash;
	}

	public void setLmHash(String lmHash) {
		this.lmHash = lmHash;
	}

}
