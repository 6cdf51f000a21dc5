package valdator.roi.common.beans;

import java.io.Serializable;

/**
 * A sender address the user may send mail from; the default one is marked.
 */
public class SenderAddressBean implements Serializable {

	private String fromAddress = null;
	/**
	 * A flag per bean only; nothing here keeps a list to a single default address.
	 */
	private boolean defaultFromAddress = false;

	public String getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public boolean isDefaultFromAddress() {
		return defaultFromAddress;
	}

	public void setDefaultFromAddress(boolean defaultFromAddress) {
		this.defaultFromAddress = defaultFromAddress;
	}
}
