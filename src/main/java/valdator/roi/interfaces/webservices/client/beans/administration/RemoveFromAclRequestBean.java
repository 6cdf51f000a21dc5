/*
 * Pairs the ACL, as an ObjectLookupBean, with an array of member lookups; both are null until set.
 */
package valdator.roi.interfaces.webservices.client.beans.administration;

import valdator.roi.interfaces.webservices.client.beans.common.BaseRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;

/**
 * Removes the entries of the members from an ACL.
 */
public class RemoveFromAclRequestBean extends BaseRequestBean {
	private ObjectLookupBean acl = null;
	/**
	 * The setter keeps the caller's array itself, so changing that array later also changes this
	 * request.
	 */
	private ObjectLookupBean[] members = null;

	public ObjectLookupBean getAcl() {
		return acl;
	}

	public void setAcl(ObjectLookupBean acl) {
		this.acl = acl;
	}

	public ObjectLookupBean[] getMembers() {
		return members;
	}

	public void setMembers(ObjectLookupBean[] members) {
		this.members = members;
	}
}
