package valdator.roi.interfaces.webservices.client.utils.system;

import valdator.roi.interfaces.webservices.client.beans.common.BaseRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseResponseBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.beans.system.BeginTransactionRequestBean;
import valdator.roi.interfaces.webservices.client.beans.system.TransactionResponseBean;
import valdator.roi.interfaces.webservices.client.utils.common.WsBase;
import valdator.webcomponents.webservices.common.WebServiceUtils;

public class WsBeginTransaction extends WsBase
{
	/**
	 * The request bean is kept as a field so setTransactionTimeout can change it before doWs sends
	 * it.
	 */
	private BeginTransactionRequestBean reqBean = null;

	/* ---------------------------------
	 * konstruktoren & destruktoren
	 ----------------------------------*/
	/**
     * Constructor
     * @param loginResponseBean Object with login informations.
     * @param url URL of webservice.
     * @see LoginResponseBean
     */
	public WsBeginTransaction(LoginResponseBean loginResponseBean, String url)
	{
		// No transaction id exists yet; it is supplied by the server's response.
		super(loginResponseBean, url, null);
		this.reqBean = new BeginTransactionRequestBean();
	}

	/* ---------------------------------
	 * public & protected methoden
	 ----------------------------------*/
	/**
	 * Executes the webservice beginTransaction(). 
	 * @throws Exception which exists within the webservice WsBeginTransaction().
	 * @return TransactionResponseBean, or null if the response contains an error
	 * @see TransactionResponseBean
	 */
	public TransactionResponseBean doWs() throws Exception 
	{
		WebServiceUtils wsu = new WebServiceUtils();
		// Aliasklassen
		Class[] classes = { BeginTransactionRequestBean.class, 
							TransactionResponseBean.class, 
							BaseRequestBean.class, 
							BaseResponseBean.class};
		TransactionResponseBean responseBean = (TransactionResponseBean) wsu.callWebService(this.getLoginResponseBean().getWsSessionId(), this.getUrl(), this.reqBean, "NgFSWebService", "beginTransaction", classes);
		// An error key means no transaction was started. The error is printed and null is
		// returned, so callers must check for null before reading getTransactionId.
		if (responseBean.getErrorKey() != null)
		{
			System.err.println(responseBean.getErrorKey() + ", " + responseBean.getLogError());
			return null;
		}
		return (responseBean);
	}
	/* ---------------------------------
	 * public getter & setter
	 ----------------------------------*/
	/**
	 * This method sets the maximum transaction runtime time in seconds.
	 * @param timeout_sec timeout in seconds, sent to the server in milliseconds.
	 */
	public void setTransactionTimeout(int timeout_sec)
	{
		// Seconds become milliseconds, e.g. 30 becomes 30000. The int product wraps for values
		// above 2147483 seconds.
		this.reqBean.setTransactionTimeout(timeout_sec * 1000);
	}
}
