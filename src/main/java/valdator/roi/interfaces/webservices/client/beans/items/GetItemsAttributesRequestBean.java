/*
 * Carries an array of object lookups with the attribute names and paging fields of
 * BaseItemsRequestBean; the array is kept by reference.
 */
package valdator.roi.interfaces.webservices.client.beans.items;

import valdator.roi.interfaces.webservices.client.beans.common.BaseItemsRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;

/**
 * Reads the requested attributes of the given objects.
 */
public class GetItemsAttributesRequestBean extends BaseItemsRequestBean {
	private ObjectLookupBean[] objects = null;

	public ObjectLookupBean[] getObjects() {
		return objects;
	}

	public void setObjects(ObjectLookupBean[] objects) {
		this.objects = objects;
	}
}
