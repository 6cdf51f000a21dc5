package valdator.roi.metadb.beans;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;

/**
 * Detached copy of a MetaDb object (bundle, group or entry): id, name and whether it is a folder, so
 * callers keep no reference to the server object.
 */
public class MetaDbPropertyBean {

	private Long id = null;

	private String name = null;

	private boolean folder = false;

	public MetaDbPropertyBean() {
	}

	public Long getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public boolean isFolder() {
		return this.folder;
	}

	/**
	 * gocb must not be null. Subclasses call this first and then cast gocb to their own client
	 * bean.
	 */
	public void fillBeanFromGlobalObject( GlobalObjectClientBean gocb ) throws Exception {
		this.id = gocb.getId();
		this.name = gocb.getName();
		this.folder = gocb.getIsFolder();
	}

}
