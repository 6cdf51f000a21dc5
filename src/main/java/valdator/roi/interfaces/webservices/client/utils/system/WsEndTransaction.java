/*
 * Ends a server-side transaction by sending an endTransaction request through WebServiceUtils,
 * with the session id taken from the login response and the transaction id given at construction.
 * The request bean is built once in the constructor, so each doWs call resends the same
 * transaction id. An error key in the response is only printed, and the response is still returned
 * to the caller.
 */
package valdator.roi.interfaces.webservices.client.utils.system;

import valdator.roi.interfaces.webservices.client.beans.common.BaseRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseResponseBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.beans.system.EndTransactionRequestBean;
import valdator.roi.interfaces.webservices.client.beans.system.TransactionResponseBean;
import valdator.roi.interfaces.webservices.client.utils.common.WsBase;
import valdator.webcomponents.webservices.common.WebServiceUtils;

public class WsEndTransaction extends WsBase
{
	private EndTransactionRequestBean reqBean = null;

	/* ---------------------------------
	 * constructors & destructors
	 ----------------------------------*/
	/**
     * Constructor
     * @param loginResponseBean Object with login informations.
     * @param url URL of webservice.
     * @param transactionId represents the transactionId.
     * @see LoginResponseBean
     */
	public WsEndTransaction(LoginResponseBean loginResponseBean, String url, String transactionId)
	{
		super(loginResponseBean, url, transactionId);
		this.reqBean = new EndTransactionRequestBean();
		// The request bean's copy of the id is what the server receives, not the one kept by the
		// base class.
		this.reqBean.setTransactionId(transactionId);
	}
	/* ---------------------------------
	 * public & protected methoden
	 ----------------------------------*/
	/**
	 * Executes the webservice EndTransaction(). 
	 * @throws Exception which exists within the webservice EndTransaction().
	 * @return TransactionResponseBean
	 * @see TransactionResponseBean
	 */
	public TransactionResponseBean doWs() throws Exception 
	{
		WebServiceUtils wsu = new WebServiceUtils();
		Class[] classes = { EndTransactionRequestBean.class,
							TransactionResponseBean.class, 
							BaseRequestBean.class, 
							BaseResponseBean.class};
		// A null login response bean makes this call throw a NullPointerException before any
		// request is sent.
		TransactionResponseBean responseBean = (TransactionResponseBean) wsu.callWebService(this.getLoginResponseBean().getWsSessionId(), this.getUrl(), reqBean, "NgFSWebService", "endTransaction", classes);
		// Callers must check the error key themselves, because an error response is returned
		// rather than null.
		if (responseBean.getErrorKey() != null)
		{
			System.err.println(responseBean.getErrorKey() + ", " + responseBean.getLogError());
		}
		return (responseBean);
	}
}
