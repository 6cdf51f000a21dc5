package valdator.roi.interfaces.webservices.client.beans.common;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * Base of every reply: the web service session id, besides the error key and log text of
 * DynaGenericResponseBean (a WebServiceErrorKeys constant, null on success).
 */
public class BaseResponseBean extends DynaGenericResponseBean {
	/**
	 * Null until the reply is filled; this id is all this class adds to DynaGenericResponseBean.
	 */
	private String wsSessionId = null;

	public String getWsSessionId() {
		return wsSessionId;
	}

	public void setWsSessionId(String wsSessionId) {
		this.wsSessionId = wsSessionId;
	}
}
