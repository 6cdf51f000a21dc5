/*
 * Names a directory group by ObjectLookupBean and adds a directOnly flag to the attribute list and
 * paging fields inherited from BaseItemsRequestBean.
 */
package valdator.roi.interfaces.webservices.client.beans.administration;

import valdator.roi.interfaces.webservices.client.beans.common.BaseItemsRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;

/**
 * Lists the ACLs associated with a group.
 */
public class GetAssociatedAclsOfDirectoryGroupRequestBean extends BaseItemsRequestBean {
	private ObjectLookupBean directoryGroup = null;
	/**
	 * Defaults to false, so a request that never calls setDirectOnly carries false.
	 */
	private boolean directOnly = false;

	public ObjectLookupBean getDirectoryGroup() {
		return directoryGroup;
	}

	public void setDirectoryGroup(ObjectLookupBean directoryGroup) {
		this.directoryGroup = directoryGroup;
	}

	public boolean getDirectOnly() {
		return directOnly;
	}

	public void setDirectOnly(boolean directOnly) {
		this.directOnly = directOnly;
	}
}
