package valdator.roi.metadb.beans;

/**
 * Detached copy of a MetaDb property group; a group is transparent in MetaDb paths.
 */
public class MetaDbPropertyGroupBean extends MetaDbPropertyBean {

	/**
	 * Adds nothing to MetaDbPropertyBean; the type alone marks the object as a group.
	 */
	public MetaDbPropertyGroupBean() {
	}

}
