/*
 * Adds one boolean to BaseResponseBean, false until setIsUserControl is called; its getter is
 * named getIsUserControl.
 */
package valdator.roi.interfaces.webservices.client.beans.eventassistance;

import valdator.roi.interfaces.webservices.client.beans.common.BaseResponseBean;

/**
 * Whether the object is under the user's control.
 */
public class EventAssistanceIsUserControlObjectResponseBean extends BaseResponseBean {
	private boolean isUserControl = false;

	public boolean getIsUserControl() {
		return isUserControl;
	}

	public void setIsUserControl(boolean isUserControl) {
		this.isUserControl = isUserControl;
	}
}
