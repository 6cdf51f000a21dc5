/*
 * Request bean pairing the ACL to change with the entries to add to it; both are plain references
 * set by the caller.
 */
package valdator.roi.interfaces.webservices.client.beans.administration;

import valdator.roi.interfaces.webservices.client.beans.common.BaseRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;

/**
 * Adds entries to an ACL.
 */
public class AddToAclRequestBean extends BaseRequestBean {
	private ObjectLookupBean acl = null;
	/**
	 * The array is stored and returned as the same reference, so later changes to it show through
	 * the getter; it defaults to null, not an empty array.
	 */
	private AccessControlEntryBean[] accessControlEntries = null;

	public ObjectLookupBean getAcl() {
		return acl;
	}

	public void setAcl(ObjectLookupBean acl) {
		this.acl = acl;
	}

	public AccessControlEntryBean[] getAccessControlEntries() {
		return accessControlEntries;
	}

	public void setAccessControlEntries(AccessControlEntryBean[] accessControlEntries) {
		this.accessControlEntries = accessControlEntries;
	}
}
