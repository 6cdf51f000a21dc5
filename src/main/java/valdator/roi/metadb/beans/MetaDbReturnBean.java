package valdator.roi.metadb.beans;

/**
 * Result of a MetaDb path lookup: the object found (or null) and the id of the deepest folder the
 * lookup reached.
 */
public class MetaDbReturnBean {

	/**
	 * Null when the path did not lead to an object; lastFolderId can still be set in that case.
	 */
	private MetaDbPropertyBean metaDbPropertyBean = null;

	/**
	 * Null until the lookup has passed a folder.
	 */
	private String lastFolderId = null;

	public MetaDbReturnBean() {
	}

	public MetaDbPropertyBean getMetaDbPropertyBean() {
		return this.metaDbPropertyBean;
	}

	public void setMetaDbPropertyBean(MetaDbPropertyBean metaDbPropertyBean) {
		this.metaDbPropertyBean = metaDbPropertyBean;
	}

	public String getLastFolderId() {
		return this.lastFolderId;
	}

	public void setLastFolderId(String lastFolderId) {
		this.lastFolderId = lastFolderId;
	}

}
