/*
 * Holds one entry's id, type, class name and an ItemBean of attribute values; it extends nothing
 * and does not implement Serializable.
 */
package valdator.roi.interfaces.webservices.client.beans.eventassistance;

import valdator.roi.interfaces.webservices.client.beans.common.ItemBean;

/**
 * One event-assistance entry as sent to the client.
 */
public class EventAssistanceBean {
	/**
	 * A boxed Long, so null marks an unset id, where a primitive long would default to 0.
	 */
	private Long id = null;
	private String type = null;
	private String className = null;
	private ItemBean itemBean = null;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public ItemBean getItemBean() {
		return itemBean;
	}

	public void setItemBean(ItemBean itemBean) {
		this.itemBean = itemBean;
	}
}
