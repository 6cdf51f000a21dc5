package valdator.roi.interfaces.webservices.client.beans.system;

import valdator.roi.interfaces.webservices.client.beans.common.BaseRequestBean;

/**
 * Starts a transaction; it is aborted after transactionTimeout milliseconds without a request.
 */
public class BeginTransactionRequestBean extends BaseRequestBean {
	/**
	 * In milliseconds, so 60000 is one minute. The field is 0 unless the caller sets it.
	 */
	private long transactionTimeout = 0;

	public long getTransactionTimeout() {
		return transactionTimeout;
	}

	public void setTransactionTimeout(long transactionTimeout) {
		this.transactionTimeout = transactionTimeout;
	}
}
