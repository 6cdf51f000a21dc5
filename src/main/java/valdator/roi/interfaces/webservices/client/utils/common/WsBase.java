package valdator.roi.interfaces.webservices.client.utils.common;

import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;

/**
 * Base of the web service helpers: the login (for its ws session id), the URL of the web service
 * and the transaction the calls run in (null for none).
 */
public class WsBase {
	private LoginResponseBean loginResponseBean = null;
	private String url = null;
	/**
	 * Null runs each call outside any transaction. There is no setter, so a helper keeps its
	 * transaction for its whole life.
	 */
	private String transactionId = null;

	/**
	 * The reply of the last call, as returned by the web service.
	 */
	protected Object genericResponseBean = null;

	public WsBase(LoginResponseBean loginResponseBean, String url, String transactionId) {
		this.loginResponseBean = loginResponseBean;
		this.url = url;
		this.transactionId = transactionId;
	}

	/**
	 * Performs the call of the helper; each helper overrides it. The base has no call of its own
	 * and returns the reply of the last call.
	 */
	public Object doWs() throws Exception {
		return genericResponseBean;
	}

	public LoginResponseBean getLoginResponseBean() {
		return loginResponseBean;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Only the URL can change after construction. The login and the transaction stay fixed.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	public String getTransactionId() {
		return transactionId;
	}
}
