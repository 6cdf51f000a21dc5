package valdator.roi.common.beans;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;

import java.io.Serializable;

/**
 * Where a deleted object is to be restored: the live start folder, the deleted object directly in
 * it (the start undo object), and the path of the deleted folders between the start folder and
 * the object, e.g. "/B/A".
 */
public class FolderDeleteRelationObjectUnDoBean implements Serializable {

	/**
	 * Stays null when the object has no folder delete relation.
	 */
	private Long deleteId = null;

	private GlobalObjectClientBean myObject = null;

	/**
	 * Stays null when no live folder was found above the object.
	 */
	private FolderObjectClientBean startFolder = null;

	private GlobalObjectClientBean startUndoObject = null;

	/**
	 * Starts empty so that segments can be prepended one by one, each "/" plus a name. Empty means
	 * the object lay directly in the start folder.
	 */
	private String myObjectFolderPath = "";

	public Long getDeleteId() {
		return deleteId;
	}

	public void setDeleteId(Long deleteId) {
		this.deleteId = deleteId;
	}

	public GlobalObjectClientBean getMyObject() {
		return myObject;
	}

	public void setMyObject(GlobalObjectClientBean myObject) {
		this.myObject = myObject;
	}

	public FolderObjectClientBean getStartFolder() {
		return startFolder;
	}

	public void setStartFolder(FolderObjectClientBean startFolder) {
		this.startFolder = startFolder;
	}

	public GlobalObjectClientBean getStartUndoObject() {
		return startUndoObject;
	}

	public void setStartUndoObject(GlobalObjectClientBean startUndoObject) {
		this.startUndoObject = startUndoObject;
	}

	public String getMyObjectFolderPath() {
		return myObjectFolderPath;
	}

	public void setMyObjectFolderPath(String myObjectFolderPath) {
		this.myObjectFolderPath = myObjectFolderPath;
	}
}
