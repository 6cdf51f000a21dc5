package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;

/**
 * A group a directory object belongs to, and how many levels up it sits.
 */
public class AssociatedGroupOfDirectoryObject implements java.io.Serializable {

	/**
	 * Number of levels between the directory object and this group; no range is enforced here.
	 */
	private int depth;
	/**
	 * The group itself, stored as given.
	 */
	private DirectoryObjectClientBean directoryObjectClientBean;

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public DirectoryObjectClientBean getDirectoryObjectClientBean() {
		return directoryObjectClientBean;
	}

	public void setDirectoryObjectClientBean(DirectoryObjectClientBean directoryObjectClientBean) {
		this.directoryObjectClientBean = directoryObjectClientBean;
	}

}
