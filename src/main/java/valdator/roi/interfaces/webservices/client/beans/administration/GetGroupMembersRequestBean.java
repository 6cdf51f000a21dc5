/*
 * Names the group by ObjectLookupBean; the attributes to return and the page to fetch come from
 * BaseItemsRequestBean.
 */
package valdator.roi.interfaces.webservices.client.beans.administration;

import valdator.roi.interfaces.webservices.client.beans.common.BaseItemsRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;

/**
 * Lists the direct members of a group.
 */
public class GetGroupMembersRequestBean extends BaseItemsRequestBean {
	/**
	 * Null until setGroup is called.
	 */
	private ObjectLookupBean group = null;

	public ObjectLookupBean getGroup() {
		return group;
	}

	public void setGroup(ObjectLookupBean group) {
		this.group = group;
	}
}
