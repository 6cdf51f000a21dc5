/*
 * Serializable holder of one count; searchCount is a primitive long and reads 0 until set.
 */
package valdator.roi.ejb.common;

/**
 * Information about an index search.
 */
public class IndexSearchInfoBean implements java.io.Serializable {

	private long searchCount;

	public long getSearchCount() {
		return searchCount;
	}

	public void setSearchCount(long searchCount) {
		this.searchCount = searchCount;
	}

}
