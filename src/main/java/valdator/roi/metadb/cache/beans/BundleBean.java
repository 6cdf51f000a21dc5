package valdator.roi.metadb.cache.beans;

/**
 * Class representing a MetaDB PropertyBundle.
 *
 */
public class BundleBean extends NodeBean {

}
