/*
 * Names the user to change by ObjectLookupBean and carries nine more String values, each null
 * until its setter is called, on top of the transaction id of BaseRequestBean. Every value,
 * adminEnabled included, is a plain String, so the bean itself neither parses nor checks any of
 * them, and a caller that leaves a field unset sends null for it.
 */
package valdator.roi.interfaces.webservices.client.beans.administration;

import valdator.roi.interfaces.webservices.client.beans.common.BaseRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;

/**
 * Changes the non-empty fields of a user.
 */
public class ModifyUserRequestBean extends BaseRequestBean {
	/**
	 * Null until setUser is called; the bean does not require it.
	 */
	private ObjectLookupBean user = null;
	/**
	 * A single String even though the name is plural; the bean does not split it.
	 */
	private String eMailAddresses = null;
	private String passWord = null;
	/**
	 * A String rather than a boolean, so an unset null stays distinct from any value that was set.
	 */
	private String adminEnabled = null;
	private String userName = null;
	private String description = null;
	private String familyName = null;
	private String givenName = null;
	private String language = null;
	/**
	 * Stored as given, with no check of its content.
	 */
	private String mandatorIdent = null;

	public ObjectLookupBean getUser() {
		return user;
	}

	public void setUser(ObjectLookupBean user) {
		this.user = user;
	}

	public String getEMailAddresses() {
		return eMailAddresses;
	}

	public void setEMailAddresses(String eMailAddresses) {
		this.eMailAddresses = eMailAddresses;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public String getAdminEnabled() {
		return adminEnabled;
	}

	public void setAdminEnabled(String adminEnabled) {
		this.adminEnabled = adminEnabled;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFamilyName() {
		return familyName;
	}

	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}

	public String getGivenName() {
		return givenName;
	}

	public void setGivenName(String givenName) {
		this.givenName = givenName;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getMandatorIdent() {
		return mandatorIdent;
	}

	public void setMandatorIdent(String mandatorIdent) {
		this.mandatorIdent = mandatorIdent;
	}
}
