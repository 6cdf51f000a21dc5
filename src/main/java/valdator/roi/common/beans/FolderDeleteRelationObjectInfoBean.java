package valdator.roi.common.beans;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;

import java.io.Serializable;

/**
 * An object deleted from a folder together with the id of the delete that removed it.
 */
public class FolderDeleteRelationObjectInfoBean implements Serializable {

	/**
	 * A primitive, so it reads 0 until set, unlike the nullable delete id of
	 * FolderDeleteRelationObjectUnDoBean.
	 */
	private long deleteId;

	private GlobalObjectClientBean globalObject = null;

	public long getDeleteId() {
		return deleteId;
	}

	public void setDeleteId(long deleteId) {
		this.deleteId = deleteId;
	}

	public GlobalObjectClientBean getGlobalObject() {
		return globalObject;
	}

	public void setGlobalObject(GlobalObjectClientBean globalObject) {
		this.globalObject = globalObject;
	}
}
