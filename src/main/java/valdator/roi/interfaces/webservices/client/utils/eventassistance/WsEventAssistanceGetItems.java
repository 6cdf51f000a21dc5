/*
 * Requests event assistance items through the eventAssistanceGetItems operation. The constructor
 * creates an items request stamped with the transaction id from WsBase. The setters write
 * attribute names, start item and items per request straight into that request, and doWs sends it.
 * Because the same request is reused, a caller can change the start item and call doWs again to
 * fetch a further range. Each call keeps all other settings.
 */
package valdator.roi.interfaces.webservices.client.utils.eventassistance;

import valdator.roi.interfaces.webservices.client.beans.common.BaseItemsRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseResponseBean;
import valdator.roi.interfaces.webservices.client.beans.common.ItemBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.roi.interfaces.webservices.client.beans.eventassistance.EventAssistanceBean;
import valdator.roi.interfaces.webservices.client.beans.eventassistance.EventAssistanceGetItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.items.ItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.utils.common.WsBase;
import valdator.webcomponents.webservices.common.WebServiceUtils;

public class WsEventAssistanceGetItems extends WsBase {
	/**
	 * One request bean per instance; the setters change it in place, so values persist across doWs
	 * calls.
	 */
	private BaseItemsRequestBean requestBean = null;

	/**
	 * Creates a new WsEventAssistanceGetItems instance.
	 */
	public WsEventAssistanceGetItems(LoginResponseBean loginResponseBean, String url, String transactionId) {
		super(loginResponseBean, url, transactionId);
		
		requestBean = new BaseItemsRequestBean();
		requestBean.setTransactionId(getTransactionId());
	}

	public EventAssistanceGetItemsResponseBean doWs() throws Exception {
		WebServiceUtils wsu = new WebServiceUtils();

		// EventAssistanceBean is passed along with the response class and the base item bean
		// classes.
		Class[] classes = { EventAssistanceGetItemsResponseBean.class, EventAssistanceBean.class, BaseItemsRequestBean.class, ItemsResponseBean.class, BaseItemsResponseBean.class, ObjectLookupBean.class, ItemBean.class, BaseRequestBean.class, BaseResponseBean.class };
		// The response is cast to EventAssistanceGetItemsResponseBean; a value of another type
		// throws ClassCastException.
		EventAssistanceGetItemsResponseBean responseBean = (EventAssistanceGetItemsResponseBean) wsu.callWebService(getLoginResponseBean().getWsSessionId(), getUrl(), requestBean, "NgFSWebService", "eventAssistanceGetItems", classes);
		
		return responseBean;
	}

	public void setAttributeNames(String[] attributeNames) {
		// The array reference is handed to the request as given, with no copy or check made here.
		requestBean.setRequestAttributes(attributeNames);
	}
	
	public void setStartItem(int startItem) {
		requestBean.setStartItem(startItem);
	}
	
    public void setItemsPerRequest(int itemsPerRequest) {
    	requestBean.setItemsPerRequest(itemsPerRequest);
    }
}
