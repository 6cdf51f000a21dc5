package valdator.agceptit.metadb.client.beans;

/**
 * Stands in for the maker's MetaDb client library (valdator.agceptit.metadb.client.beans.GetPropertyBean):
 * the answer to a read of one entry.
 */
public class GetPropertyBean {

	private String id;
	private PropertyEntryBean entry;

	public void setId(String id) {
		this.id = id;
	}

	public PropertyEntryBean getEntry() {
		return entry;
	}

	public void setEntry(PropertyEntryBean entry) {
		this.entry = entry;
	}
}
