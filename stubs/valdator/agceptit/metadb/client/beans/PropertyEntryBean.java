package valdator.agceptit.metadb.client.beans;

/**
 * Stands in for the maker's MetaDb client library (valdator.agceptit.metadb.client.beans.PropertyEntryBean):
 * a MetaDb entry with its values.
 */
public class PropertyEntryBean extends PropertyElementBean {

	private String[] value;

	public String[] getValue() {
		return value;
	}

	public void setValue(String[] value) {
		this.value = value;
	}
}
