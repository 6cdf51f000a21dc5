/*
 * Wraps the addToAcl web-service call. The caller sets the access control entries and the lookup
 * of the target ACL, then calls doWs. doWs copies them, together with the transaction id from
 * WsBase, into an AddToAclRequestBean and sends it under the login's session id to the URL from
 * WsBase. The response is stored in the inherited genericResponseBean and also returned as an
 * AdministrationResponseBean.
 */
package valdator.roi.interfaces.webservices.client.utils.administration;

import valdator.roi.interfaces.webservices.client.beans.administration.AccessControlEntryBean;
import valdator.roi.interfaces.webservices.client.beans.administration.AddToAclRequestBean;
import valdator.roi.interfaces.webservices.client.beans.administration.AdministrationResponseBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseResponseBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.utils.common.WsBase;
import valdator.webcomponents.webservices.common.WebServiceUtils;

public class WsAddEntriesToAcl extends WsBase {

	/**
	 * Both fields start null and are passed to the request exactly as held, because doWs does not
	 * check them. The setters therefore have to run before doWs for the call to name any entries
	 * or ACL.
	 */
	private AccessControlEntryBean[] accessControlEntryBeans = null;
	private ObjectLookupBean acl = null;

	public WsAddEntriesToAcl(LoginResponseBean loginResponseBean, String url, String transactionId) {
		super(loginResponseBean, url, transactionId);
	}

	public AdministrationResponseBean doWs() throws Exception {
		WebServiceUtils wsu = new WebServiceUtils();

		AddToAclRequestBean atarb = new AddToAclRequestBean();
		atarb.setAccessControlEntries(accessControlEntryBeans);
		atarb.setAcl(acl);
		// The transaction id comes from WsBase, so the entries are added within that transaction.
		atarb.setTransactionId(getTransactionId());

		// callWebService receives the six bean types of this exchange: the request, the entry, the
		// response, the lookup and the two common base types.
		Class[] classes = new Class[6];
		classes[0] = AddToAclRequestBean.class;
		classes[1] = AccessControlEntryBean.class;
		classes[2] = AdministrationResponseBean.class;
		classes[3] = ObjectLookupBean.class;
		classes[4] = BaseRequestBean.class;
		classes[5] = BaseResponseBean.class;

		// The result is kept in the inherited genericResponseBean before the cast, so the same
		// object stays reachable there after doWs returns.
		this.genericResponseBean = wsu.callWebService(getLoginResponseBean().getWsSessionId(),
				this.getUrl(), atarb, "NgFSWebService", "addToAcl", classes);

		return (AdministrationResponseBean) this.genericResponseBean;
	}

	public AccessControlEntryBean[] getAccessControlEntryBeans() {
		return accessControlEntryBeans;
	}

	public void setAccessControlEntryBeans(AccessControlEntryBean[] accessControlEntryBeans) {
		this.accessControlEntryBeans = accessControlEntryBeans;
	}

	public ObjectLookupBean getAcl() {
		return acl;
	}

	public void setAcl(ObjectLookupBean acl) {
		this.acl = acl;
	}

}
