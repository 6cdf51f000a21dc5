package valdator.roi.interfaces.webservices.client.beans.common;

import valdator.webcomponents.webservices.beans.GenericRequestBean;

/**
 * Base of every request: the transaction the request runs in (null for none). The session comes
 * with the framework's GenericRequestBean.
 */
public class BaseRequestBean extends GenericRequestBean {
	/**
	 * Null means the request runs in no transaction; any other value names one.
	 */
	private String transactionId = null;

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
}
