/*
 * Calls the eventAssistanceDeleteAllItems operation. The constructor builds a request that carries
 * only the transaction id from WsBase. doWs sends that request with the session id and URL held by
 * WsBase and returns the response as a BaseResponseBean.
 */
package valdator.roi.interfaces.webservices.client.utils.eventassistance;

import valdator.roi.interfaces.webservices.client.beans.common.BaseRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseResponseBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.utils.common.WsBase;
import valdator.webcomponents.webservices.common.WebServiceUtils;

public class WsEventAssistanceDeleteAllItems extends WsBase {
	private BaseRequestBean requestBean = null;

	/**
	 * Creates a new WsEventAssistanceDeleteAllItems instance.
	 */
	public WsEventAssistanceDeleteAllItems(LoginResponseBean loginResponseBean, String url, String transactionId) {
		super(loginResponseBean, url, transactionId);
		
		requestBean = new BaseRequestBean();
		requestBean.setTransactionId(getTransactionId());
	}

	public BaseResponseBean doWs() throws Exception {
		WebServiceUtils wsu = new WebServiceUtils();
		
		// Only the two base bean classes are passed, since both the request and the expected
		// response are base types.
		Class[] classes = { BaseRequestBean.class, BaseResponseBean.class };
		BaseResponseBean responseBean = (BaseResponseBean) wsu.callWebService(getLoginResponseBean().getWsSessionId(), getUrl(), requestBean, "NgFSWebService", "eventAssistanceDeleteAllItems", classes);
		
		return responseBean;
	}
}
