/*
 * Wraps the getAclEntries call for one ACL. The caller sets the ACL lookup and calls doWs. doWs
 * fills the request bean with that lookup, a fixed list of attributes to return, and the
 * transaction id, then sends it to NgFSWebService under the login's session id. It returns the
 * response as a GetAclEntriesResponseBean, which is also kept in genericResponseBean.
 */
package valdator.roi.interfaces.webservices.client.utils.administration;

import valdator.roi.interfaces.webservices.client.beans.administration.AccessControlEntryBean;
import valdator.roi.interfaces.webservices.client.beans.administration.GetAclEntriesRequestBean;
import valdator.roi.interfaces.webservices.client.beans.administration.GetAclEntriesResponseBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseResponseBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.utils.common.WsBase;
import valdator.webcomponents.webservices.common.WebServiceUtils;

public class WsGetAclEntries extends WsBase {

	private ObjectLookupBean acl = null;

	/**
	 * The request is created once in the constructor and reused by every doWs call. Each call
	 * overwrites the ACL, the requested attributes and the transaction id on it.
	 */
	private GetAclEntriesRequestBean request = null;

	public WsGetAclEntries(LoginResponseBean loginResponseBean, String url, String transactionId) {
		super(loginResponseBean, url, transactionId);
		this.request = new GetAclEntriesRequestBean();
	}

	public GetAclEntriesResponseBean doWs() throws Exception {

		WebServiceUtils wsu = new WebServiceUtils();

		this.request.setAcl(acl);

		// The same three attributes, GRANTEE, GRANTED and ACCESSLEVEL, are always requested, and
		// no setter exposes this list, so fetching other attributes means changing this array.
		this.request
				.setRequestAttributes(new String[] { "GRANTEE", "GRANTED", "ACCESSLEVEL" });

		this.request.setTransactionId(getTransactionId());

		// AccessControlEntryBean is included among the six bean types because entries of that type
		// appear in this exchange, next to the request, the response, the lookup and the two base
		// types.
		Class[] classes = new Class[6];
		classes[0] = GetAclEntriesRequestBean.class;
		classes[1] = GetAclEntriesResponseBean.class;
		classes[2] = AccessControlEntryBean.class;
		classes[3] = ObjectLookupBean.class;
		classes[4] = BaseRequestBean.class;
		classes[5] = BaseResponseBean.class;

		this.genericResponseBean = wsu.callWebService(getLoginResponseBean().getWsSessionId(),
				this.getUrl(), request, "NgFSWebService", "getAclEntries", classes);

		return (GetAclEntriesResponseBean) this.genericResponseBean;
	}

	public ObjectLookupBean getAcl() {
		return acl;
	}

	public void setAcl(ObjectLookupBean acl) {
		this.acl = acl;
	}

}
