package valdator.agceptit.metadb.client.beans;

/**
 * Stands in for the maker's MetaDb client library (valdator.agceptit.metadb.client.beans.ListPropertyBean):
 * the answer to a listing of one bundle: its bundles and entries.
 */
public class ListPropertyBean {

	private String id;
	private PropertyElementBean[] elements;

	public void setId(String id) {
		this.id = id;
	}

	public PropertyElementBean[] getElements() {
		return elements;
	}

	public void setElements(PropertyElementBean[] elements) {
		this.elements = elements;
	}
}
