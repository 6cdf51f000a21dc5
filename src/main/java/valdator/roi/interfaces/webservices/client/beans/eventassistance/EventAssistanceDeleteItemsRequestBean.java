/*
 * Carries an array of object lookups on top of the transaction id of BaseRequestBean; the array is
 * null until set and kept by reference.
 */
package valdator.roi.interfaces.webservices.client.beans.eventassistance;

import valdator.roi.interfaces.webservices.client.beans.common.BaseRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;

/**
 * Marks the entries of the objects as read.
 */
public class EventAssistanceDeleteItemsRequestBean extends BaseRequestBean {
	private ObjectLookupBean[] objects = null;

	public ObjectLookupBean[] getObjects() {
		return objects;
	}

	public void setObjects(ObjectLookupBean[] objects) {
		this.objects = objects;
	}
}
