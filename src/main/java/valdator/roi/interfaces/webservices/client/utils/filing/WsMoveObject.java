/*
 * Moves one object from a source folder to a target folder through the moveObject operation of
 * NgFSWebService and returns the reply as a FilingResponseBean. Callers set the source folder, the
 * target folder and the object, then call doWs. doWs builds a new request from those three values
 * and the transaction id each time.
 */
package valdator.roi.interfaces.webservices.client.utils.filing;

import valdator.roi.interfaces.webservices.client.beans.common.BaseRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseResponseBean;
import valdator.roi.interfaces.webservices.client.beans.common.ItemBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.roi.interfaces.webservices.client.beans.filing.FilingResponseBean;
import valdator.roi.interfaces.webservices.client.beans.filing.MoveObjectRequestBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.utils.common.WsBase;
import valdator.webcomponents.webservices.common.WebServiceUtils;

public class WsMoveObject extends WsBase {
	/**
	 * Source folder the object is taken from; like the other two fields, sent unchecked even when
	 * null.
	 */
	private ObjectLookupBean fromFolder = null;
	private ObjectLookupBean toFolder = null;
	private ObjectLookupBean object = null;

	public WsMoveObject(LoginResponseBean loginResponseBean, String url, String transactionId) {
    super(loginResponseBean, url, transactionId);
  }
	public FilingResponseBean doWs() throws Exception {
		WebServiceUtils wsu = new WebServiceUtils();
		
		// Fresh request per call, so values changed through the setters between calls take effect.
		MoveObjectRequestBean mBean = new MoveObjectRequestBean();
		mBean.setFromFolder(fromFolder);
		mBean.setToFolder(toFolder);
		mBean.setObject(object);
		mBean.setTransactionId(getTransactionId());
		Class[] classes = { MoveObjectRequestBean.class,
				                FilingResponseBean.class,
		                    ObjectLookupBean.class,
		                    ItemBean.class, 
		                    BaseRequestBean.class,
                        BaseResponseBean.class};
		// The session id from the login response goes with the request; a reply that is not a
		// FilingResponseBean fails the cast.
		FilingResponseBean filingResponseBean =
	      (FilingResponseBean)wsu.callWebService(getLoginResponseBean().getWsSessionId(), getUrl(), mBean,
	                                             "NgFSWebService", "moveObject", classes);
		return filingResponseBean;
	}
	public ObjectLookupBean getFromFolder() {
		return fromFolder;
	}
	public void setFromFolder(ObjectLookupBean fromFolder) {
		this.fromFolder = fromFolder;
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
