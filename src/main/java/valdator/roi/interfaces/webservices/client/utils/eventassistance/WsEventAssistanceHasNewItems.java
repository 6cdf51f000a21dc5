/*
 * Asks through the eventAssistanceHasNewItems operation whether new items exist. The constructor
 * builds a plain base request that carries only the transaction id from WsBase. doWs sends it with
 * the session id and URL from WsBase and casts the answer to
 * EventAssistanceHasNewItemsResponseBean.
 */
package valdator.roi.interfaces.webservices.client.utils.eventassistance;

import valdator.roi.interfaces.webservices.client.beans.common.BaseItemsRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseResponseBean;
import valdator.roi.interfaces.webservices.client.beans.common.ItemBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.roi.interfaces.webservices.client.beans.eventassistance.EventAssistanceHasNewItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.items.ItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.utils.common.WsBase;
import valdator.webcomponents.webservices.common.WebServiceUtils;

public class WsEventAssistanceHasNewItems extends WsBase {
	private BaseRequestBean requestBean = null;

	/**
	 * Creates a new WsEventAssistanceHasNewItems instance.
	 */
	public WsEventAssistanceHasNewItems(LoginResponseBean loginResponseBean, String url, String transactionId) {
		super(loginResponseBean, url, transactionId);
		
		// No item-specific fields are needed, so the base request type with only the transaction
		// id is enough.
		requestBean = new BaseRequestBean();
		requestBean.setTransactionId(getTransactionId());
	}

	public EventAssistanceHasNewItemsResponseBean doWs() throws Exception {
		WebServiceUtils wsu = new WebServiceUtils();
		
		// The item and lookup bean classes are passed along, although the request itself is a base
		// bean.
		Class[] classes = { EventAssistanceHasNewItemsResponseBean.class, BaseItemsRequestBean.class, ItemsResponseBean.class, BaseItemsResponseBean.class, ObjectLookupBean.class, ItemBean.class, BaseRequestBean.class, BaseResponseBean.class };
		// A response of any other type throws ClassCastException at this cast.
		EventAssistanceHasNewItemsResponseBean responseBean = (EventAssistanceHasNewItemsResponseBean) wsu.callWebService(getLoginResponseBean().getWsSessionId(), getUrl(), requestBean, "NgFSWebService", "eventAssistanceHasNewItems", classes);
		
		return responseBean;
	}
}
