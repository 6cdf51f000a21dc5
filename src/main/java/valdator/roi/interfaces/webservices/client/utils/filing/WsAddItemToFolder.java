/*
 * Files one object into a folder through the addItemToFolder operation of NgFSWebService and
 * returns the reply as a FilingResponseBean. Callers set the target folder and the object with the
 * setters, then call doWs. doWs packs both, with the transaction id, into a fresh request bean on
 * every call.
 */
package valdator.roi.interfaces.webservices.client.utils.filing;

import valdator.roi.interfaces.webservices.client.beans.common.BaseRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseResponseBean;
import valdator.roi.interfaces.webservices.client.beans.common.ItemBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.roi.interfaces.webservices.client.beans.filing.AddItemToFolderRequestBean;
import valdator.roi.interfaces.webservices.client.beans.filing.FilingResponseBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.utils.common.WsBase;
import valdator.webcomponents.webservices.common.WebServiceUtils;

public class WsAddItemToFolder extends WsBase {
	/**
	 * Target folder; sent as it stands, including when it is still null.
	 */
	private ObjectLookupBean toFolder = null;
	private ObjectLookupBean object = null;

	public WsAddItemToFolder(LoginResponseBean loginResponseBean, String url, String transactionId) {
    super(loginResponseBean, url, transactionId);
  }
	public FilingResponseBean doWs() throws Exception {
		WebServiceUtils wsu = new WebServiceUtils();

		// A new request bean on each call, so changes made through the setters between calls take
		// effect on the next doWs.
		AddItemToFolderRequestBean cBean = new AddItemToFolderRequestBean();
		cBean.setToFolder(toFolder);
		cBean.setObject(object);
		cBean.setTransactionId(getTransactionId());
		
		// Bean classes handed to callWebService together with the request, covering the request,
		// the reply and the lookup and item beans.
		Class[] classes = { AddItemToFolderRequestBean.class,
		                    FilingResponseBean.class,
		                    ObjectLookupBean.class,
		                    ItemBean.class,
		                    BaseRequestBean.class,
                        BaseResponseBean.class};
		// The session id from the login response goes with the request; a reply that is not a
		// FilingResponseBean fails the cast.
		FilingResponseBean filingResponseBean = (FilingResponseBean)wsu.
		    callWebService(getLoginResponseBean().getWsSessionId(), getUrl(), cBean, "NgFSWebService", "addItemToFolder", classes);
		return filingResponseBean;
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
