/*
 * Names the folder by ObjectLookupBean and adds three sort Strings to the attribute list and
 * paging fields inherited from BaseItemsRequestBean.
 */
package valdator.roi.interfaces.webservices.client.beans.items;

import valdator.roi.interfaces.webservices.client.beans.common.BaseItemsRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;

/**
 * Lists the children of a folder.
 */
public class GetItemsFromFolderRequestBean extends BaseItemsRequestBean {
	private ObjectLookupBean folder = null;
	/**
	 * All three sort fields are free-form Strings, null until set, and stored without any check of
	 * their values.
	 */
	private String sortAttribute = null;
	private String sortClassname = null;
	/**
	 * A String rather than an enum, so any text passes through the bean unchanged.
	 */
	private String sortOrder = null;

	public ObjectLookupBean getFolder() {
		return folder;
	}

	public void setFolder(ObjectLookupBean folder) {
		this.folder = folder;
	}

	public String getSortAttribute() {
		return sortAttribute;
	}

	public void setSortAttribute(String sortAttribute) {
		this.sortAttribute = sortAttribute;
	}

	public String getSortClassname() {
		return sortClassname;
	}

	public void setSortClassname(String sortClassname) {
		this.sortClassname = sortClassname;
	}

	public String getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}
}
