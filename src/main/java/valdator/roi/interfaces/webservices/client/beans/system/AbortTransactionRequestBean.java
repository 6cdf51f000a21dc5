package valdator.roi.interfaces.webservices.client.beans.system;

import valdator.roi.interfaces.webservices.client.beans.common.BaseRequestBean;

/**
 * Aborts the transaction named by the transaction id.
 */
public class AbortTransactionRequestBean extends BaseRequestBean {
}
