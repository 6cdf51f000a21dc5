/*
 * Request bean naming one group and the members to add to it, on top of the common request fields.
 */
package valdator.roi.interfaces.webservices.client.beans.administration;

import valdator.roi.interfaces.webservices.client.beans.common.BaseRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;

/**
 * Adds members to a group.
 */
public class AddToGroupRequestBean extends BaseRequestBean {
	private ObjectLookupBean group = null;
	/**
	 * Defaults to null rather than an empty array, and the setter keeps the caller's array itself.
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
