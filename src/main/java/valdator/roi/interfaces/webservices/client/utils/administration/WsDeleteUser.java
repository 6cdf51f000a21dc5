/*
 * Wraps the deleteUser call. The caller sets the name of the user to delete, the name of an owning
 * user, and whether to delete the home folder, then calls doWs. doWs turns both names into
 * DirectoryUserObject lookups by name and adds the flag and the transaction id from WsBase. It
 * then sends the DeleteUserRequestBean under the login's session id, keeps the response in the
 * inherited genericResponseBean and returns it as an AdministrationResponseBean.
 */
package valdator.roi.interfaces.webservices.client.utils.administration;

import valdator.roi.interfaces.webservices.client.beans.administration.AdministrationResponseBean;
import valdator.roi.interfaces.webservices.client.beans.administration.DeleteUserRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseResponseBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.utils.common.WsBase;
import valdator.webcomponents.webservices.common.WebServiceUtils;

public class WsDeleteUser extends WsBase {

	/**
	 * Users are held as plain names, and doWs wraps them in lookup beans. deleteHomeFolder
	 * defaults to false, so the request asks to keep the home folder unless the setter is called.
	 */
	private String user = null;
	private String owningUser = null;
	private boolean deleteHomeFolder = false;

	public WsDeleteUser(LoginResponseBean loginResponseBean, String url, String transactionId) {
		super(loginResponseBean, url, transactionId);
	}

	public AdministrationResponseBean doWs() throws Exception {
		WebServiceUtils wsu = new WebServiceUtils();

		DeleteUserRequestBean durb = new DeleteUserRequestBean();

		// Both users are always looked up as DirectoryUserObject by name, so passing a path or an
		// ID here will not be resolved as one.
		ObjectLookupBean userObject = new ObjectLookupBean();
		userObject.setClassName("DirectoryUserObject");
		userObject.setName(this.getUser());
		durb.setUser(userObject);

		// The owning-user lookup is built and attached even when owningUser is null, which gives a
		// lookup with the class name set and a null name.
		ObjectLookupBean owningUserObject = new ObjectLookupBean();
		owningUserObject.setClassName("DirectoryUserObject");
		owningUserObject.setName(this.getOwningUser());
		durb.setOwningUser(owningUserObject);

		durb.setDeleteHomeFolder(this.getDeleteHomeFolder());

		durb.setTransactionId(getTransactionId());

		// Five bean types are passed: the request, the response, the lookup and the two common
		// base types.
		Class[] classes = new Class[5];
		classes[0] = DeleteUserRequestBean.class;
		classes[1] = AdministrationResponseBean.class;
		classes[2] = ObjectLookupBean.class;
		classes[3] = BaseRequestBean.class;
		classes[4] = BaseResponseBean.class;

		this.genericResponseBean = wsu.callWebService(getLoginResponseBean().getWsSessionId(),
				this.getUrl(), durb, "NgFSWebService", "deleteUser", classes);

		return (AdministrationResponseBean) this.genericResponseBean;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getOwningUser() {
		return owningUser;
	}

	public void setOwningUser(String owningUser) {
		this.owningUser = owningUser;
	}

	public boolean getDeleteHomeFolder() {
		return deleteHomeFolder;
	}

	public void setDeleteHomeFolder(boolean deleteHomeFolder) {
		this.deleteHomeFolder = deleteHomeFolder;
	}

}
