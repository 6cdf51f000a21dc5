package valdator.roi.ejb.common;

/**
 * Names who asks a credential manager to change a credential.
 */
public class CredentialCallerBean implements java.io.Serializable {

	private String callerId;

	/**
	 * The caller id is the only state; null is not rejected.
	 */
	public CredentialCallerBean(String callerId) {
		this.callerId = callerId;
	}

	public String getCallerId() {
		return callerId;
	}

	public void setCallerId(String callerId) {
		this.callerId = callerId;
	}

}
