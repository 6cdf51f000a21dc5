/*
 * Adds an ItemBean array and an int count to BaseResponseBean; ItemsResponseBean extends it
 * without adding fields.
 */
package valdator.roi.interfaces.webservices.client.beans.common;

/**
 * Reply with a list of items and their count.
 */
public class BaseItemsResponseBean extends BaseResponseBean {
	private ItemBean[] items = null;
	/**
	 * Set apart from items, so it need not equal items.length.
	 */
	private int resultCount = 0;

	public ItemBean[] getItems() {
		return items;
	}

	public void setItems(ItemBean[] items) {
		this.items = items;
	}

	public int getResultCount() {
		return resultCount;
	}

	public void setResultCount(int resultCount) {
		this.resultCount = resultCount;
	}
}
