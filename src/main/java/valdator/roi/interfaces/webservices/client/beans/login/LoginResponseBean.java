package valdator.roi.interfaces.webservices.client.beans.login;

import valdator.roi.interfaces.webservices.client.beans.common.BaseResponseBean;

/**
 * Reply of the login operation; the session id comes with the base bean.
 */
public class LoginResponseBean extends BaseResponseBean {
	/**
	 * Defaults to false, so a reply that never sets it reads as not connected.
	 */
	private boolean connected = false;

	public boolean getConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}
}
