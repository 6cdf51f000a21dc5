package valdator.agceptit.metadb.client.beans;

/**
 * Stands in for the maker's MetaDb client library (valdator.agceptit.metadb.client.beans.PropertyElementBean):
 * a bundle or entry of the MetaDb as the accessor hands it out, with the repository id, its full key and
 * its name.
 */
public class PropertyElementBean {

	private String id;
	private String key;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
