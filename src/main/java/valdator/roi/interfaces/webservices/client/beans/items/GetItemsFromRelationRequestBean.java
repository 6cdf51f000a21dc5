/*
 * Names the start object by ObjectLookupBean and adds a relation class and a list direction, both
 * Strings, to the attribute list and paging fields inherited from BaseItemsRequestBean.
 */
package valdator.roi.interfaces.webservices.client.beans.items;

import valdator.roi.interfaces.webservices.client.beans.common.BaseItemsRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;

/**
 * Lists the objects related to an object through a relation class.
 */
public class GetItemsFromRelationRequestBean extends BaseItemsRequestBean {
	private ObjectLookupBean object = null;
	private String relationClass = null;
	/**
	 * Free-form text, null until set; the bean does not restrict it to fixed values.
	 */
	private String listDirection = null;

	public ObjectLookupBean getObject() {
		return object;
	}

	public void setObject(ObjectLookupBean object) {
		this.object = object;
	}

	public String getRelationClass() {
		return relationClass;
	}

	public void setRelationClass(String relationClass) {
		this.relationClass = relationClass;
	}

	public String getListDirection() {
		return listDirection;
	}

	public void setListDirection(String listDirection) {
		this.listDirection = listDirection;
	}
}
