package valdator.roi.ejb.common;

import java.io.Serializable;

/**
 * The sort order for the items of a folder: class name, attribute and order per sort key.
 */
public class SortSpecification implements Serializable {

	private String[] sortClassnames;
	private String[] sortAttributes;
	private int[] sortOrders;

	/**
	 * The arrays are kept as given, not copied, so later changes by the caller show through the
	 * getters.
	 */
	public SortSpecification(String[] sortClassnames, String[] sortAttributes, int[] sortOrders) {
		this.sortClassnames = sortClassnames;
		this.sortAttributes = sortAttributes;
		this.sortOrders = sortOrders;
	}

	public String[] getSortClassnames() {
		return sortClassnames;
	}

	public String[] getSortAttributes() {
		return sortAttributes;
	}

	public int[] getSortOrders() {
		return sortOrders;
	}
}
