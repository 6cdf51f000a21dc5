/*
 * Holder of five string fields, each with a getter and setter; nothing is checked or derived, so
 * every field starts null and keeps whatever the last setter stored.
 */
package valdator.roi.ejb.common;

/**
 * The stored credential of a user, as a credential manager reads and writes it.
 */
public class CredentialInfoBean implements java.io.Serializable {

	private String userName;
	/**
	 * The three password fields are independent: setting one does not touch the other two.
	 */
	private String passWord;
	private String ntPassWord;
	private String lmPassWord;
	private String path;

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

	public String getNtPassWord() {
		return ntPassWord;
	}

	public void setNtPassWord(String ntPassWord) {
		this.ntPassWord = ntPassWord;
	}

	public String getLmPassWord() {
		return lmPassWord;
	}

	public void setLmPassWord(String lmPassWord) {
		this.lmPassWord = lmPassWord;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
