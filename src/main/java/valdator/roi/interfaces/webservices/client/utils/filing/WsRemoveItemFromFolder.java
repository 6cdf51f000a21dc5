/*
 * Takes one object out of a folder through the removeItemFromFolder operation of NgFSWebService
 * and returns the reply as a FilingResponseBean. Callers set the folder and the object with the
 * setters, then call doWs. doWs builds a new request from both values and the transaction id every
 * time it runs.
 */
package valdator.roi.interfaces.webservices.client.utils.filing;

import valdator.roi.interfaces.webservices.client.beans.common.BaseRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseResponseBean;
import valdator.roi.interfaces.webservices.client.beans.common.ItemBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.roi.interfaces.webservices.client.beans.filing.FilingResponseBean;
import valdator.roi.interfaces.webservices.client.beans.filing.RemoveItemFromFolderRequestBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.utils.common.WsBase;
import valdator.webcomponents.webservices.common.WebServiceUtils;

public class WsRemoveItemFromFolder extends WsBase {
	/**
	 * Folder to remove the object from; sent as it stands, null included.
	 */
	private ObjectLookupBean fromFolder = null;
	/**
	 * Object to remove; also passed unchecked to the request.
	 */
	private ObjectLookupBean object = null;

	public WsRemoveItemFromFolder(LoginResponseBean loginResponseBean, String url, String transactionId) {
    super(loginResponseBean, url, transactionId);
  }
	public FilingResponseBean doWs() throws Exception {
		WebServiceUtils wsu = new WebServiceUtils();

		// Built anew on each call, so setter changes made between calls are used on the next doWs.
		RemoveItemFromFolderRequestBean cBean = new RemoveItemFromFolderRequestBean();
		cBean.setFromFolder(fromFolder);
		cBean.setObject(object);
		cBean.setTransactionId(getTransactionId());
		
		Class[] classes = { RemoveItemFromFolderRequestBean.class,
		                    FilingResponseBean.class,
		                    ObjectLookupBean.class,
		                    ItemBean.class,
		                    BaseRequestBean.class,
                        BaseResponseBean.class};
		// The session id from the login response goes with the request; a reply that is not a
		// FilingResponseBean fails the cast with a ClassCastException.
		FilingResponseBean filingResponseBean =
      (FilingResponseBean)wsu.callWebService(getLoginResponseBean().getWsSessionId(), getUrl(), cBean,
                                             "NgFSWebService", "removeItemFromFolder", classes);
		return filingResponseBean;
	}
	public ObjectLookupBean getFromFolder() {
		return fromFolder;
	}
	public void setFromFolder(ObjectLookupBean fromFolder) {
		this.fromFolder = fromFolder;
	}
	public ObjectLookupBean getObject() {
		return object;
	}
	public void setObject(ObjectLookupBean object) {
		this.object = object;
	}
	
	
}
