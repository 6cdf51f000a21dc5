/*
 * Fetches the user control objects through the eventAssistanceGetUserControlObjects operation. The
 * constructor creates the request with the transaction id from WsBase. setUser and
 * setAttributeNames fill that request, and doWs sends it with the session id and URL from WsBase.
 * The response is cast to BaseItemsResponseBean.
 */
package valdator.roi.interfaces.webservices.client.utils.eventassistance;

import valdator.roi.interfaces.webservices.client.beans.common.BaseItemsRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseResponseBean;
import valdator.roi.interfaces.webservices.client.beans.common.ItemBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.roi.interfaces.webservices.client.beans.eventassistance.EventAssistanceUserControlObjectRequestBean;
import valdator.roi.interfaces.webservices.client.beans.items.ItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.utils.common.WsBase;
import valdator.webcomponents.webservices.common.WebServiceUtils;

public class WsEventAssistanceGetUserControlObjects extends WsBase {
	/**
	 * The same request bean type is used by WsEventAssistanceCreateUserControlObjects, but here
	 * only the user and the requested attributes are set on it.
	 */
	private EventAssistanceUserControlObjectRequestBean requestBean = null;

	/**
	 * Creates a new WsEventAssistanceGetUserControlObjects instance.
	 *
	 */
	public WsEventAssistanceGetUserControlObjects(LoginResponseBean loginResponseBean, String url, String transactionId) {
		super(loginResponseBean, url, transactionId);
		
		requestBean = new EventAssistanceUserControlObjectRequestBean();
		requestBean.setTransactionId(getTransactionId());
	}

	public BaseItemsResponseBean doWs() throws Exception {
		WebServiceUtils wsu = new WebServiceUtils();
		
		Class[] classes = { EventAssistanceUserControlObjectRequestBean.class, BaseItemsRequestBean.class, ItemsResponseBean.class, BaseItemsResponseBean.class, ObjectLookupBean.class, ItemBean.class, BaseRequestBean.class, BaseResponseBean.class };
		// A response that is not a BaseItemsResponseBean throws ClassCastException at this cast.
		BaseItemsResponseBean responseBean = (BaseItemsResponseBean) wsu.callWebService(getLoginResponseBean().getWsSessionId(), getUrl(), requestBean, "NgFSWebService", "eventAssistanceGetUserControlObjects", classes);
		
		return responseBean;
	}

	public void setAttributeNames(String[] attributeNames) {
		// Stored on the request as given; the last value set before doWs is the one sent.
		requestBean.setRequestAttributes(attributeNames);
	}

	public void setUser(ObjectLookupBean objectLookupBean) {
		// The user reference goes straight onto the request; if it is never called, the request
		// carries no user set by this class.
		requestBean.setUser(objectLookupBean);
	}
}
