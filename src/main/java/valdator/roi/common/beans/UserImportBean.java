/*
 * Holds one user's values from an import file as plain strings filled through setters. Nothing is
 * parsed, checked or converted here, so each field keeps exactly the text it was given, and any
 * value never set stays null.
 */
package valdator.roi.common.beans;

import java.io.Serializable;

/**
 * The old or new state of a user in an import file (&lt;User&gt; with &lt;Mode&gt;, &lt;Old&gt; and &lt;New&gt;).
 */
public class UserImportBean implements Serializable {

	/**
	 * The mode is kept as given; the bean does not act on it, so callers decide what each value
	 * means.
	 */
	private String mode = null;
	private String agorumcoreAccount = null;
	private String uid = null;
	private String uidNumber = null;
	private String cn = null;
	/**
	 * Both Samba password values are stored and returned unchanged, in whatever form they arrive;
	 * nothing is hashed or checked here.
	 */
	private String sambaLMPassword = null;
	private String sambaNTPassword = null;
	private String givenName = null;
	private String surName = null;
	private String description = null;
	/**
	 * A single string; no list of addresses and no format check.
	 */
	private String mailPrimaryAddress = null;

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getAgorumcoreAccount() {
		return agorumcoreAccount;
	}

	public void setAgorumcoreAccount(String agorumcoreAccount) {
		this.agorumcoreAccount = agorumcoreAccount;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUidNumber(String uidNumber) {
		this.uidNumber = uidNumber;
	}

	public void setCn(String cn) {
		this.cn = cn;
	}

	public String getSambaLMPassword() {
		return sambaLMPassword;
	}

	public void setSambaLMPassword(String sambaLMPassword) {
		this.sambaLMPassword = sambaLMPassword;
	}

	public String getSambaNTPassword() {
		return sambaNTPassword;
	}

	public void setSambaNTPassword(String sambaNTPassword) {
		this.sambaNTPassword = sambaNTPassword;
	}

	public String getGivenName() {
		return givenName;
	}

	public void setGivenName(String givenName) {
		this.givenName = givenName;
	}

	public String getSurName() {
		return surName;
	}

	public void setSurName(String surName) {
		this.surName = surName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getMailPrimaryAddress() {
		return mailPrimaryAddress;
	}

	public void setMailPrimaryAddress(String mailPrimaryAddress) {
		this.mailPrimaryAddress = mailPrimaryAddress;
	}
}
