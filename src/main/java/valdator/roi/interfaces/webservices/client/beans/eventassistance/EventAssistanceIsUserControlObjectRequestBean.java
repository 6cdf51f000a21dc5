/*
 * Pairs a user lookup with an object lookup, both null until set, on top of the transaction id of
 * BaseRequestBean.
 */
package valdator.roi.interfaces.webservices.client.beans.eventassistance;

import valdator.roi.interfaces.webservices.client.beans.common.BaseRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;

/**
 * Asks whether an object is under a user's event-assistance control.
 */
public class EventAssistanceIsUserControlObjectRequestBean extends BaseRequestBean {
	private ObjectLookupBean user = null;
	/**
	 * A single lookup, where EventAssistanceUserControlObjectRequestBean takes an array of them.
	 */
	private ObjectLookupBean object = null;

	public ObjectLookupBean getUser() {
		return user;
	}

	public void setUser(ObjectLookupBean user) {
		this.user = user;
	}

	public ObjectLookupBean getObject() {
		return object;
	}

	public void setObject(ObjectLookupBean object) {
		this.object = object;
	}
}
