/*
 * One row of per-folder access data: display name, depth, ACL name and id, access level and the
 * folder object itself, stored without checks.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;

/**
 * One protocol line of FolderTreeAccessStructure: a folder and the access level of a directory object.
 */
public class FolderTreeDObjectAccessStructureProtocolBean {

	private String name;
	/**
	 * Primitive int, so an unset row reads depth 0.
	 */
	private int depth;
	private String acl;
	private Long aclId;
	/**
	 * Primitive long, so an unset row reads 0, whereas aclId is a Long and reads null.
	 */
	private long accessLevel;
	private FolderObjectClientBean folderObject;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public String getAcl() {
		return acl;
	}

	public void setAcl(String acl) {
		this.acl = acl;
	}

	public Long getAclId() {
		return aclId;
	}

	public void setAclId(Long aclId) {
		this.aclId = aclId;
	}

	public long getAccessLevel() {
		return accessLevel;
	}

	public void setAccessLevel(long accessLevel) {
		this.accessLevel = accessLevel;
	}

	public FolderObjectClientBean getFolderObject() {
		return folderObject;
	}

	public void setFolderObject(FolderObjectClientBean folderObject) {
		this.folderObject = folderObject;
	}

}
