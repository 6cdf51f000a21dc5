/*
 * Calls the eventAssistanceDeleteItems operation for a list of object references. The constructor
 * creates the request with the transaction id from WsBase and starts an empty list. The caller
 * fills the list with addObjectLookupBean and then calls doWs. doWs copies the list into an array
 * on the request and sends it through WebServiceUtils. Because neither the list nor the request is
 * reset, a second doWs sends every object added so far.
 */
package valdator.roi.interfaces.webservices.client.utils.eventassistance;

import valdator.roi.interfaces.webservices.client.beans.common.BaseItemsRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseResponseBean;
import valdator.roi.interfaces.webservices.client.beans.common.ItemBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.roi.interfaces.webservices.client.beans.eventassistance.EventAssistanceDeleteItemsRequestBean;
import valdator.roi.interfaces.webservices.client.beans.items.ItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.utils.common.WsBase;
import valdator.webcomponents.webservices.common.WebServiceUtils;

import java.util.Vector;

public class WsEventAssistanceDeleteItems extends WsBase {
	private EventAssistanceDeleteItemsRequestBean requestBean = null;
	/**
	 * Raw Vector filled only by addObjectLookupBean; doWs casts each entry to ObjectLookupBean.
	 */
	private Vector objects = null;

	/**
	 * Creates a new WsEventAssistanceDeleteItems instance.
	 */
	public WsEventAssistanceDeleteItems(LoginResponseBean loginResponseBean, String url, String transactionId) {
		super(loginResponseBean, url, transactionId);
		
		requestBean = new EventAssistanceDeleteItemsRequestBean();
		requestBean.setTransactionId(getTransactionId());
		objects = new Vector();
	}

	public BaseResponseBean doWs() throws Exception {
		WebServiceUtils wsu = new WebServiceUtils();

		// An empty list skips setObjects, so the request carries no objects set by this class.
		if (objects.size() > 0) {
			 int len = objects.size();
			 ObjectLookupBean[] objectLookupBeans = new ObjectLookupBean[len];
			 for (int i = 0; i < len; i++) {
				 // Entries keep their insertion order, and duplicates are sent as given.
				 objectLookupBeans[i] = (ObjectLookupBean) objects.elementAt(i);
			 }
			 requestBean.setObjects(objectLookupBeans);
		}
		
		Class[] classes = { EventAssistanceDeleteItemsRequestBean.class, BaseItemsRequestBean.class, ItemsResponseBean.class, BaseItemsResponseBean.class, ObjectLookupBean.class, ItemBean.class, BaseRequestBean.class, BaseResponseBean.class };
		// The response is cast to BaseResponseBean; a value of another type throws
		// ClassCastException.
		BaseResponseBean responseBean = (BaseResponseBean) wsu.callWebService(getLoginResponseBean().getWsSessionId(), getUrl(), requestBean, "NgFSWebService", "eventAssistanceDeleteItems", classes);
		
		return responseBean;
	}

	public void addObjectLookupBean(ObjectLookupBean objectLookupBean) {
		// Accepted without checks, null included, and kept for every later doWs on this instance.
		objects.addElement(objectLookupBean);
	}
}
