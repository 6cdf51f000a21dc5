package valdator.agceptit.dynawebservices.client.beans;

/**
 * Stands in for the maker's dynawebservices library (valdator.agceptit.dynawebservices.client.beans.ExtendedLoginResponseBean).
 * Reply of the extendedLogin operation: whether the login succeeded and the session id.
 */
public class ExtendedLoginResponseBean extends DynaGenericResponseBean {
	private boolean connected = false;
	private String wsSessionId = null;

	public boolean getConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public String getWsSessionId() {
		return wsSessionId;
	}

	public void setWsSessionId(String wsSessionId) {
		this.wsSessionId = wsSessionId;
	}
}
