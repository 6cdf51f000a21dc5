/*
 * Wraps the addToGroup web-service call. The caller sets the member lookups and the group lookup,
 * then calls doWs. doWs places them and the transaction id from WsBase into an
 * AddToGroupRequestBean and sends it under the login's session id to the URL from WsBase. The
 * response is stored in the inherited genericResponseBean and returned as an
 * AdministrationResponseBean.
 */
package valdator.roi.interfaces.webservices.client.utils.administration;

import valdator.roi.interfaces.webservices.client.beans.administration.AccessControlEntryBean;
import valdator.roi.interfaces.webservices.client.beans.administration.AddToGroupRequestBean;
import valdator.roi.interfaces.webservices.client.beans.administration.AdministrationResponseBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseResponseBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.utils.common.WsBase;
import valdator.webcomponents.webservices.common.WebServiceUtils;

public class WsAddToGroup extends WsBase {

	/**
	 * Several members can be added in one call through the array. Both fields default to null and
	 * are handed to the request unchanged, null included.
	 */
	private ObjectLookupBean[] members = null;
	private ObjectLookupBean group = null;

	public WsAddToGroup(LoginResponseBean loginResponseBean, String url, String transactionId) {
		super(loginResponseBean, url, transactionId);
	}

	public AdministrationResponseBean doWs() throws Exception {
		WebServiceUtils wsu = new WebServiceUtils();

		AddToGroupRequestBean atgrb = new AddToGroupRequestBean();
		atgrb.setMembers(members);
		atgrb.setGroup(group);
		// Stamping the request with the WsBase transaction id ties the membership change to that
		// transaction.
		atgrb.setTransactionId(getTransactionId());

		// The bean types given to callWebService cover the request, AccessControlEntryBean, the
		// response, the lookup and the two common base types.
		Class[] classes = new Class[6];
		classes[0] = AddToGroupRequestBean.class;
		classes[1] = AccessControlEntryBean.class;
		classes[2] = AdministrationResponseBean.class;
		classes[3] = ObjectLookupBean.class;
		classes[4] = BaseRequestBean.class;
		classes[5] = BaseResponseBean.class;

		// The response is kept in genericResponseBean before being cast for the caller.
		this.genericResponseBean = wsu.callWebService(getLoginResponseBean().getWsSessionId(),
				this.getUrl(), atgrb, "NgFSWebService", "addToGroup", classes);

		return (AdministrationResponseBean) this.genericResponseBean;

	}

	public ObjectLookupBean[] getMembers() {
		return members;
	}

	public void setMembers(ObjectLookupBean[] members) {
		this.members = members;
	}

	public ObjectLookupBean getGroup() {
		return group;
	}

	public void setGroup(ObjectLookupBean group) {
		this.group = group;
	}
}
