package valdator.agceptit.metadb.client.beans;

/**
 * Stands in for the maker's MetaDb client library (valdator.agceptit.metadb.client.beans.PropertyBundleBean):
 * a MetaDb bundle (a node that holds bundles and entries).
 */
public class PropertyBundleBean extends PropertyElementBean {
}
