/*
 * Holds a user name and password as plain Strings, null until set, on top of the transaction id of
 * BaseRequestBean.
 */
package valdator.roi.interfaces.webservices.client.beans.login;

import valdator.roi.interfaces.webservices.client.beans.common.BaseRequestBean;

/**
 * Credentials for the login operation.
 */
public class LoginRequestBean extends BaseRequestBean {
	private String userName = null;
	/**
	 * Kept as given; the getter returns the same String.
	 */
	private String passWord = null;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}
}
