package valdator.roi.interfaces.webservices.client.beans.system;

import valdator.roi.interfaces.webservices.client.beans.common.BaseRequestBean;

/**
 * Commits the transaction named by the transaction id.
 */
public class EndTransactionRequestBean extends BaseRequestBean {
}
