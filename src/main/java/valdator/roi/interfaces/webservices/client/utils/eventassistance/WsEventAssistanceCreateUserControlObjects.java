/*
 * Calls the eventAssistanceCreateUserControlObjects operation for a user and a list of object
 * references. The constructor builds the request bean with the transaction id from WsBase and
 * starts an empty list. The caller then adds objects and sets the user in any order before calling
 * doWs. doWs copies the list into an array on the request and sends it through WebServiceUtils.
 * The request and list persist across doWs calls, so objects added earlier are sent again.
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

import java.util.Vector;

public class WsEventAssistanceCreateUserControlObjects extends WsBase {
	private EventAssistanceUserControlObjectRequestBean requestBean = null;
	/**
	 * Raw Vector that only addObjectLookupBean fills; the cast in doWs depends on it holding
	 * ObjectLookupBean entries only.
	 */
	private Vector objects = null;

	/**
	 * Creates a new WsEventAssistanceCreateUserControlObjects instance.
	 */
	public WsEventAssistanceCreateUserControlObjects(LoginResponseBean loginResponseBean, String url, String transactionId) {
		super(loginResponseBean, url, transactionId);
		
		requestBean = new EventAssistanceUserControlObjectRequestBean();
		requestBean.setTransactionId(getTransactionId());
		objects = new Vector();
	}

	public BaseResponseBean doWs() throws Exception {
		WebServiceUtils wsu = new WebServiceUtils();

		// With nothing added, setObjects is never called and the request goes out without objects
		// set by this class.
		if (objects.size() > 0) {
			 int len = objects.size();
			 ObjectLookupBean[] objectLookupBeans = new ObjectLookupBean[len];
			 for (int i = 0; i < len; i++) {
				 // Copies in insertion order, keeping duplicates and null entries.
				 objectLookupBeans[i] = (ObjectLookupBean) objects.elementAt(i);
			 }
			 requestBean.setObjects(objectLookupBeans);
		}
		
		Class[] classes = { EventAssistanceUserControlObjectRequestBean.class, BaseItemsRequestBean.class, ItemsResponseBean.class, BaseItemsResponseBean.class, ObjectLookupBean.class, ItemBean.class, BaseRequestBean.class, BaseResponseBean.class };
		// The response is cast to BaseResponseBean; a value of another type throws
		// ClassCastException.
		BaseResponseBean responseBean = (BaseResponseBean) wsu.callWebService(getLoginResponseBean().getWsSessionId(), getUrl(), requestBean, "NgFSWebService", "eventAssistanceCreateUserControlObjects", classes);
		
		return responseBean;
	}

	public void addObjectLookupBean(ObjectLookupBean objectLookupBean) {
		// The list is never cleared, so each bean added stays in every later request from this
		// instance.
		objects.addElement(objectLookupBean);
	}

	/**
	 * Written straight onto the request bean, so the last call before doWs decides the user sent.
	 */
	public void setUser(ObjectLookupBean objectLookupBean) {
		requestBean.setUser(objectLookupBean);
	}
}
