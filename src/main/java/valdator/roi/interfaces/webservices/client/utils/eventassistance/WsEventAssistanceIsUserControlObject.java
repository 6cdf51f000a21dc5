/*
 * Checks whether an object is a user control object for a user, through the
 * eventAssistanceIsUserControlObject operation. The constructor creates the request with the
 * transaction id from WsBase. The caller sets the object and the user on it, then calls doWs,
 * which sends it through WebServiceUtils with the session id and URL held by WsBase. The answer
 * comes back as an EventAssistanceIsUserControlObjectResponseBean.
 */
package valdator.roi.interfaces.webservices.client.utils.eventassistance;

import valdator.roi.interfaces.webservices.client.beans.common.BaseItemsRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseResponseBean;
import valdator.roi.interfaces.webservices.client.beans.common.ItemBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.roi.interfaces.webservices.client.beans.eventassistance.EventAssistanceIsUserControlObjectRequestBean;
import valdator.roi.interfaces.webservices.client.beans.eventassistance.EventAssistanceIsUserControlObjectResponseBean;
import valdator.roi.interfaces.webservices.client.beans.items.ItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.utils.common.WsBase;
import valdator.webcomponents.webservices.common.WebServiceUtils;

public class WsEventAssistanceIsUserControlObject extends WsBase {
	/**
	 * Created once in the constructor; setObject and setUser change it in place, so repeated doWs
	 * calls send the latest values.
	 */
	private EventAssistanceIsUserControlObjectRequestBean requestBean = null;

	/**
	 * Creates a new WsEventAssistanceIsUserControlObject instance.
	 */
	public WsEventAssistanceIsUserControlObject(LoginResponseBean loginResponseBean, String url, String transactionId) {
		super(loginResponseBean, url, transactionId);
		
		requestBean = new EventAssistanceIsUserControlObjectRequestBean();
		requestBean.setTransactionId(getTransactionId());
	}

	public EventAssistanceIsUserControlObjectResponseBean doWs() throws Exception {
		WebServiceUtils wsu = new WebServiceUtils();

		Class[] classes = { EventAssistanceIsUserControlObjectRequestBean.class, EventAssistanceIsUserControlObjectResponseBean.class, BaseItemsRequestBean.class, ItemsResponseBean.class, BaseItemsResponseBean.class, ObjectLookupBean.class, ItemBean.class, BaseRequestBean.class, BaseResponseBean.class };
		// A response of another type throws ClassCastException at this cast.
		EventAssistanceIsUserControlObjectResponseBean responseBean = (EventAssistanceIsUserControlObjectResponseBean) wsu.callWebService(getLoginResponseBean().getWsSessionId(), getUrl(), requestBean, "NgFSWebService", "eventAssistanceIsUserControlObject", classes);
		
		return responseBean;
	}

	public void setObject(ObjectLookupBean objectLookupBean) {
		// Unlike the list-based classes, this takes a single object reference, and each call
		// replaces the one set before.
		requestBean.setObject(objectLookupBean);
	}

	public void setUser(ObjectLookupBean objectLookupBean) {
		// Written directly to the request; whichever user was set last before doWs is the one
		// sent.
		requestBean.setUser(objectLookupBean);
	}
}
