/*
 * Tree node holding an object, its access control list, and two untyped lists meant for parent and
 * child links. No list is created here, so both start null until a setter supplies one.
 */
package valdator.roi.ejb.common;

import java.util.ArrayList;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;

/**
 * A node of the folder tree FolderTreeAccessStructure builds.
 */
public class FolderTreeAccessStructureBean {

	private GlobalObjectClientBean object;
	private AccessControlListObjectClientBean acl;
	/**
	 * Raw ArrayList with no element type enforced; the getters return the stored lists themselves,
	 * so callers edit them in place.
	 */
	private ArrayList parents;
	private ArrayList childs;

	public GlobalObjectClientBean getObject() {
		return object;
	}

	public void setObject(GlobalObjectClientBean object) {
		this.object = object;
	}

	public AccessControlListObjectClientBean getAcl() {
		return acl;
	}

	public void setAcl(AccessControlListObjectClientBean acl) {
		this.acl = acl;
	}

	public ArrayList getParents() {
		return parents;
	}

	public void setParents(ArrayList parents) {
		this.parents = parents;
	}

	public ArrayList getChilds() {
		return childs;
	}

	public void setChilds(ArrayList childs) {
		this.childs = childs;
	}

}
