/*
 * Pairs the group, as an ObjectLookupBean, with an array of member lookups; both are null until
 * set.
 */
package valdator.roi.interfaces.webservices.client.beans.administration;

import valdator.roi.interfaces.webservices.client.beans.common.BaseRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;

/**
 * Removes members from a group.
 */
public class RemoveFromGroupRequestBean extends BaseRequestBean {
	private ObjectLookupBean group = null;
	/**
	 * The setter keeps the caller's array itself, so changing that array later also changes this
	 * request.
	 */
	private ObjectLookupBean[] members = null;

	public ObjectLookupBean getGroup() {
		return group;
	}

	public void setGroup(ObjectLookupBean group) {
		this.group = group;
	}

	public ObjectLookupBean[] getMembers() {
		return members;
	}

	public void setMembers(ObjectLookupBean[] members) {
		this.members = members;
	}
}
