/*
 * Carries the search text and an optional start path on top of the common items request fields.
 * Both stay null until their setters are called.
 */
package valdator.roi.interfaces.webservices.client.beans.search;

import valdator.roi.interfaces.webservices.client.beans.common.BaseItemsRequestBean;

/**
 * Full-text search, optionally only below startPath.
 */
public class SearchRequestBean extends BaseItemsRequestBean {
	private String query = null;
	private String startPath = null;

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public String getStartPath() {
		return startPath;
	}

	public void setStartPath(String startPath) {
		this.startPath = startPath;
	}
}
