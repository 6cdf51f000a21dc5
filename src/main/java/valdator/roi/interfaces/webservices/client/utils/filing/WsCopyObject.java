/*
 * Copies one object into a folder through the copyObject operation of NgFSWebService and returns
 * the reply as an ItemsResponseBean. Callers set the target folder and the object, then call doWs.
 * doWs builds a new request each time, adds the transaction id, and asks for just the ID attribute
 * in the result.
 */
package valdator.roi.interfaces.webservices.client.utils.filing;

import valdator.roi.interfaces.webservices.client.beans.common.BaseItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseResponseBean;
import valdator.roi.interfaces.webservices.client.beans.common.ItemBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.roi.interfaces.webservices.client.beans.filing.CopyObjectRequestBean;
import valdator.roi.interfaces.webservices.client.beans.items.ItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.utils.common.WsBase;
import valdator.webcomponents.webservices.common.WebServiceUtils;

public class WsCopyObject extends WsBase {
	/**
	 * Folder that receives the copy; passed to the request without checks.
	 */
	private ObjectLookupBean toFolder = null;
	/**
	 * Object to copy; also passed unchecked, so null reaches the service as it stands.
	 */
	private ObjectLookupBean object = null;
	public WsCopyObject(LoginResponseBean loginResponseBean, String url, String transactionId) {
		super(loginResponseBean,url,transactionId);
	}
	public ItemsResponseBean doWs() throws Exception {
		WebServiceUtils wsu = new WebServiceUtils();
		// Built anew per call, so setter changes between calls are picked up.
		CopyObjectRequestBean cBean = new CopyObjectRequestBean();
		cBean.setToFolder(toFolder);
		cBean.setObject(object);
		// Only the ID attribute is requested; any other attribute of the copy must be fetched
		// separately, for example with WsGetItemsAttributes.
		cBean.setRequestAttributes(new String[]{"ID"});
		cBean.setTransactionId(getTransactionId());
		Class[] classes = { CopyObjectRequestBean.class,
		                    ItemsResponseBean.class,
		                    BaseItemsResponseBean.class,
		                    ObjectLookupBean.class,
		                    ItemBean.class,
		                    BaseRequestBean.class,
                        BaseResponseBean.class};
		// The reply is cast to ItemsResponseBean; any other reply type fails with a
		// ClassCastException.
		ItemsResponseBean itemsResponseBean =
		  (ItemsResponseBean)wsu.callWebService(getLoginResponseBean().getWsSessionId(), getUrl(), cBean, "NgFSWebService", "copyObject", classes);
		return itemsResponseBean;
	}
	public ObjectLookupBean getToFolder() {
		return toFolder;
	}
	public void setToFolder(ObjectLookupBean toFolder) {
		this.toFolder = toFolder;
	}
	public ObjectLookupBean getObject() {
		return object;
	}
	public void setObject(ObjectLookupBean object) {
		this.object = object;
	}
	
	
}
