package valdator.agceptit.metadb.client.beans;

/**
 * Stands in for the maker's MetaDb client library (valdator.agceptit.metadb.client.beans.PropertyIdentifierBean):
 * names a MetaDb node by its key, the bundle names from the root joined by "/" (e.g.
 * "MAIN_MODULE_MANAGEMENT/workers").
 */
public class PropertyIdentifierBean {

	private String propertyKey;

	public String getPropertyKey() {
		return propertyKey;
	}

	public void setPropertyKey(String propertyKey) {
		this.propertyKey = propertyKey;
	}
}
