/*
 * Adds to BaseRequestBean the names of the attributes to return and two int paging fields;
 * GetAclEntriesRequestBean, GetItemsFromFolderRequestBean and other list requests extend it.
 */
package valdator.roi.interfaces.webservices.client.beans.common;

/**
 * Request of a list of items: the attributes to return and the page wanted.
 */
public class BaseItemsRequestBean extends BaseRequestBean {
	private String[] requestAttributes = null;
	/**
	 * Both paging fields default to 0 and are stored without range checks, so negative values pass
	 * through unchanged.
	 */
	private int startItem = 0;
	private int itemsPerRequest = 0;

	public String[] getRequestAttributes() {
		return requestAttributes;
	}

	public void setRequestAttributes(String[] requestAttributes) {
		this.requestAttributes = requestAttributes;
	}

	public int getStartItem() {
		return startItem;
	}

	public void setStartItem(int startItem) {
		this.startItem = startItem;
	}

	public int getItemsPerRequest() {
		return itemsPerRequest;
	}

	public void setItemsPerRequest(int itemsPerRequest) {
		this.itemsPerRequest = itemsPerRequest;
	}
}
