package valdator.roi.interfaces.webservices.client.utils.system;

import valdator.roi.interfaces.webservices.client.beans.common.BaseRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseResponseBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.beans.system.AbortTransactionRequestBean;
import valdator.roi.interfaces.webservices.client.beans.system.TransactionResponseBean;
import valdator.roi.interfaces.webservices.client.utils.common.WsBase;
import valdator.webcomponents.webservices.common.WebServiceUtils;

/**
 * Sends "abortTransaction" for the transaction id given to the constructor.
 */
public class WsAbortTransaction extends WsBase
{
	private AbortTransactionRequestBean reqBean = null;

	/* ---------------------------------
	 * constructors & destructors
	 ----------------------------------*/
    /**
     * Constructor
     * @param loginResponseBean a LoginResponseBean object.
     * @param url URL to the webservice.
     * @param transactionId a String which represents a transaction id e.g. : "578345EA2FSD8746H56D".
     * @see LoginResponseBean
     */
	public WsAbortTransaction(LoginResponseBean loginResponseBean, String url, String transactionId)
	{
		super(loginResponseBean, url, transactionId);
		// The request bean is built once here, so the transaction id is fixed for the life of this
		// object. Repeated doWs calls send the same id.
		this.reqBean = new AbortTransactionRequestBean();
		this.reqBean.setTransactionId(transactionId);
	}

	/* ---------------------------------
	 * public/protected methods
	 ----------------------------------*/
	/**
	 * Executes the webservice abortTransaction().
	 * @throws Exception if an error occurs during the abort of the transaction.
	 * @return TransactionResponseBean
	 * @see TransactionResponseBean
	 */
	public TransactionResponseBean doWs() throws Exception 
	{
		WebServiceUtils wsu = new WebServiceUtils();
		// Aliasklassen
		Class[] classes = { AbortTransactionRequestBean.class,
						    TransactionResponseBean.class, 
							BaseRequestBean.class, 
							BaseResponseBean.class};
		// The error key is not checked here. Callers must inspect the returned bean, for example
		// with checkResponseError.
		TransactionResponseBean responseBean = (TransactionResponseBean) wsu.callWebService(this.getLoginResponseBean().getWsSessionId(), this.getUrl(), this.reqBean, "NgFSWebService", "abortTransaction", classes);
		return (responseBean);
	}
}
