/*
 * Holds the ACL's entries as an array, beside the session id and error fields of BaseResponseBean.
 */
package valdator.roi.interfaces.webservices.client.beans.administration;

import valdator.roi.interfaces.webservices.client.beans.common.BaseResponseBean;

/**
 * The entries of an ACL.
 */
public class GetAclEntriesResponseBean extends BaseResponseBean {
	/**
	 * Stays null when never set; the setter and getter pass the same array reference without
	 * copying it.
	 */
	private AccessControlEntryBean[] accessControlEntries = null;

	public AccessControlEntryBean[] getAccessControlEntries() {
		return accessControlEntries;
	}

	public void setAccessControlEntries(AccessControlEntryBean[] accessControlEntries) {
		this.accessControlEntries = accessControlEntries;
	}
}
