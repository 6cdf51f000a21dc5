/*
 * Carries the ACL to read as an ObjectLookupBean, beside the attribute list and paging fields
 * inherited from BaseItemsRequestBean.
 */
package valdator.roi.interfaces.webservices.client.beans.administration;

import valdator.roi.interfaces.webservices.client.beans.common.BaseItemsRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;

/**
 * Lists the entries of an ACL.
 */
public class GetAclEntriesRequestBean extends BaseItemsRequestBean {
	/**
	 * Null until setAcl is called; the bean does no check of its own.
	 */
	private ObjectLookupBean acl = null;

	public ObjectLookupBean getAcl() {
		return acl;
	}

	public void setAcl(ObjectLookupBean acl) {
		this.acl = acl;
	}
}
