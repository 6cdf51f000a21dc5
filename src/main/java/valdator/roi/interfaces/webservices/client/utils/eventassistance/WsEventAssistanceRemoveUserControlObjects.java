/*
 * Removes user control objects through the eventAssistanceRemoveUserControlObjects operation of
 * NgFSWebService. The constructor builds one request bean and stamps it with the transaction id
 * from WsBase. Callers then set a user and add lookup beans. doWs copies the collected beans into
 * an array on that same request and sends it with the session id of the login response. The
 * request bean and the object list live as long as the instance, so a second doWs call sends
 * everything added so far again.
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

public class WsEventAssistanceRemoveUserControlObjects extends WsBase {
	/**
	 * One request bean for the instance's lifetime: setUser writes into it at once, while the
	 * objects reach it only when doWs runs.
	 */
	private EventAssistanceUserControlObjectRequestBean requestBean = null;
	/**
	 * Raw Vector holding ObjectLookupBean entries; doWs casts each one, so any other type added
	 * here fails with a ClassCastException.
	 */
	private Vector objects = null;

	public WsEventAssistanceRemoveUserControlObjects(LoginResponseBean loginResponseBean, String url, String transactionId) {
    super(loginResponseBean, url, transactionId);
		requestBean = new EventAssistanceUserControlObjectRequestBean();
		requestBean.setTransactionId(getTransactionId());
		objects = new Vector();
	}
	public BaseResponseBean doWs() throws Exception {
		WebServiceUtils wsu = new WebServiceUtils();

		// With no objects added, setObjects is skipped and the request keeps whatever objects it
		// already held.
		if(objects.size()>0){
			int len = objects.size(); 
			ObjectLookupBean[] objectLookupBeans = new ObjectLookupBean[len];
			for(int i=0;i<len;i++){
				objectLookupBeans[i]=(ObjectLookupBean)objects.elementAt(i);
			}
			requestBean.setObjects(objectLookupBeans);
		}
		Class[] classes = { EventAssistanceUserControlObjectRequestBean.class,
				                BaseItemsRequestBean.class, 
				                ItemsResponseBean.class,
												BaseItemsResponseBean.class,
												ObjectLookupBean.class, 
												ItemBean.class,
                        BaseRequestBean.class, 
                        BaseResponseBean.class};
		// The reply is cast to BaseResponseBean; a reply of another type fails with a
		// ClassCastException.
		BaseResponseBean responseBean =
      (BaseResponseBean)wsu.callWebService(getLoginResponseBean().getWsSessionId(), getUrl(), requestBean,
                                           "NgFSWebService", "eventAssistanceRemoveUserControlObjects", classes);
		
		return responseBean;
	}
	/**
	 * Appends in call order and keeps duplicates, so a bean added twice appears twice in the sent
	 * array.
	 */
	public void addObjectLookupBean(ObjectLookupBean objectLookupBean)
	{
		objects.addElement(objectLookupBean);
	}

  /**
   * Goes straight into the request bean, so it may be called before or after addObjectLookupBean.
   */
  public void setUser(ObjectLookupBean objectLookupBean)
  {
    requestBean.setUser(objectLookupBean);
  }

}
