/*
 * Names a directory user by ObjectLookupBean; the attribute list and paging fields come from
 * BaseItemsRequestBean.
 */
package valdator.roi.interfaces.webservices.client.beans.administration;

import valdator.roi.interfaces.webservices.client.beans.common.BaseItemsRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;

/**
 * Lists the ACLs associated with a user.
 */
public class GetAssociatedAclsOfDirectoryUserRequestBean extends BaseItemsRequestBean {
	/**
	 * Null until setDirectoryUser is called.
	 */
	private ObjectLookupBean directoryUser = null;

	public ObjectLookupBean getDirectoryUser() {
		return directoryUser;
	}

	public void setDirectoryUser(ObjectLookupBean directoryUser) {
		this.directoryUser = directoryUser;
	}
}
