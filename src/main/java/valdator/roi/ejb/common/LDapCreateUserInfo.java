/*
 * Serializable holder of a current and a new user name, three password fields, a path and an
 * untyped list of mail addresses, with only getters and setters.
 */
package valdator.roi.ejb.common;

import java.util.ArrayList;

/**
 * The values the LDAP credential manager writes for a user.
 */
public class LDapCreateUserInfo implements java.io.Serializable {

	private String userName;
	/**
	 * Kept apart from userName so the current and the new name travel together; it stays null when
	 * unset.
	 */
	private String newUserName;
	private String passWord;
	private String ntPassWord;
	private String lmPassWord;
	private String path;
	/**
	 * Raw ArrayList returned by reference; its element type is not enforced and it is null until
	 * set.
	 */
	private ArrayList mailAdresses;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNewUserName() {
		return newUserName;
	}

	public void setNewUserName(String newUserName) {
		this.newUserName = newUserName;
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

	public ArrayList getMailAdresses() {
		return mailAdresses;
	}

	public void setMailAdresses(ArrayList mailAdresses) {
		this.mailAdresses = mailAdresses;
	}

}
