/*
 * Adds one boolean to BaseResponseBean; it reads false until setHasNewItems is called, so an unset
 * reply reads the same as one without new entries.
 */
package valdator.roi.interfaces.webservices.client.beans.eventassistance;

import valdator.roi.interfaces.webservices.client.beans.common.BaseResponseBean;

/**
 * Whether new event-assistance entries exist.
 */
public class EventAssistanceHasNewItemsResponseBean extends BaseResponseBean {
	private boolean hasNewItems = false;

	public boolean getHasNewItems() {
		return hasNewItems;
	}

	public void setHasNewItems(boolean hasNewItems) {
		this.hasNewItems = hasNewItems;
	}
}
