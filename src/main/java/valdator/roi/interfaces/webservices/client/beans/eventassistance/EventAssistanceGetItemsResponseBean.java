/*
 * Holds an array of EventAssistanceBean entries and an int count; it extends BaseResponseBean
 * directly, not BaseItemsResponseBean, so it has no ItemBean array.
 */
package valdator.roi.interfaces.webservices.client.beans.eventassistance;

import valdator.roi.interfaces.webservices.client.beans.common.BaseResponseBean;

/**
 * A page of event-assistance entries.
 */
public class EventAssistanceGetItemsResponseBean extends BaseResponseBean {
	private EventAssistanceBean[] eventAssistanceBeans = null;
	/**
	 * Set apart from the array, so it can differ from its length; defaults to 0.
	 */
	private int resultCount = 0;

	public EventAssistanceBean[] getEventAssistanceBeans() {
		return eventAssistanceBeans;
	}

	public void setEventAssistanceBeans(EventAssistanceBean[] eventAssistanceBeans) {
		this.eventAssistanceBeans = eventAssistanceBeans;
	}

	public int getResultCount() {
		return resultCount;
	}

	public void setResultCount(int resultCount) {
		this.resultCount = resultCount;
	}
}
