/*
 * Adds the transaction id to the common reply fields of the transaction operations. It is null
 * until the setter fills it.
 */
package valdator.roi.interfaces.webservices.client.beans.system;

import valdator.roi.interfaces.webservices.client.beans.common.BaseResponseBean;

/**
 * Reply of the transaction operations.
 */
public class TransactionResponseBean extends BaseResponseBean {
	private String transactionId = null;

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
}
