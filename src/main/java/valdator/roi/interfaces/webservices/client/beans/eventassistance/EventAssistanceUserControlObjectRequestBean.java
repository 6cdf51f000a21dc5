/*
 * Carries a user lookup and an array of object lookups, plus the attribute list and paging fields
 * of BaseItemsRequestBean.
 */
package valdator.roi.interfaces.webservices.client.beans.eventassistance;

import valdator.roi.interfaces.webservices.client.beans.common.BaseItemsRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;

/**
 * The objects under a user's event-assistance control.
 */
public class EventAssistanceUserControlObjectRequestBean extends BaseItemsRequestBean {
	private ObjectLookupBean user = null;
	/**
	 * Kept by reference and null until set; an empty array is stored as given.
	 */
	private ObjectLookupBean[] objects = null;

	public ObjectLookupBean getUser() {
		return user;
	}

	public void setUser(ObjectLookupBean user) {
		this.user = user;
	}

	public ObjectLookupBean[] getObjects() {
		return objects;
	}

	public void setObjects(ObjectLookupBean[] objects) {
		this.objects = objects;
	}
}
