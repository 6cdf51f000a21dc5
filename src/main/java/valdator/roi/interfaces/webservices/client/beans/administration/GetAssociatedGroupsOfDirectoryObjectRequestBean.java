/*
 * Names a user or group by ObjectLookupBean and adds an int depth and a unique flag to the
 * attribute list and paging fields inherited from BaseItemsRequestBean.
 */
package valdator.roi.interfaces.webservices.client.beans.administration;

import valdator.roi.interfaces.webservices.client.beans.common.BaseItemsRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;

/**
 * Lists the groups of a user or group up to a depth.
 */
public class GetAssociatedGroupsOfDirectoryObjectRequestBean extends BaseItemsRequestBean {
	private ObjectLookupBean directoryObject = null;
	/**
	 * Defaults to 0 when setDepth is not called; the setter stores any int, negatives included,
	 * without a check.
	 */
	private int depth = 0;
	/**
	 * Defaults to false when setUnique is not called.
	 */
	private boolean unique = false;

	public ObjectLookupBean getDirectoryObject() {
		return directoryObject;
	}

	public void setDirectoryObject(ObjectLookupBean directoryObject) {
		this.directoryObject = directoryObject;
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public boolean getUnique() {
		return unique;
	}

	public void setUnique(boolean unique) {
		this.unique = unique;
	}
}
