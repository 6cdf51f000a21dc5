package valdator.roi.common.utils;

import valdator.roi.common.beans.FolderDeleteRelationObjectUnDoBean;
import valdator.roi.ejb.client.beans.FolderDeleteRelationObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;

/**
 * Finds where a deleted object came from, following its folder delete relations up to the first
 * folder that is not deleted.
 */
public class FolderDeleteRelationObjectUtils {

	/**
	 * Gives the undo information of the object's delete (the delete id of its first folder delete
	 * relation). Without such a relation the object is its own start undo object and no start
	 * folder is set.
	 */
	public FolderDeleteRelationObjectUnDoBean getFolderDeleteRelationObjectUnDoBean(GlobalObjectClientBean clientBean) throws Exception {
		FolderDeleteRelationObjectUnDoBean unDoBean = new FolderDeleteRelationObjectUnDoBean();
		unDoBean.setMyObject(clientBean);
		RelationObjectClientBean[] rel = clientBean.getLeftwardRelations(FolderDeleteRelationObjectClientBean.CLASS_NAME);
		if (rel == null || rel.length == 0) {
			unDoBean.setStartUndoObject(clientBean);
			return unDoBean;
		}
		// Only the first leftward relation's delete id is used; the walk below follows that delete
		// alone.
		Long deleteId = new Long(rel[0].getAttribute(FolderDeleteRelationObjectClientBean.DELETEID_ATTRIBUTE).getLong());
		unDoBean.setDeleteId(deleteId);
		fillUnDoBean(clientBean, deleteId, unDoBean);
		return unDoBean;
	}

	private void fillUnDoBean(GlobalObjectClientBean clientBean, Long deleteId, FolderDeleteRelationObjectUnDoBean unDoBean) throws Exception {
		RelationObjectClientBean[] rel = clientBean.getRelations(FolderDeleteRelationObjectClientBean.CLASS_NAME,
				FolderDeleteRelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE, FolderDeleteRelationObjectClientBean.CLASS_NAME,
				FolderDeleteRelationObjectClientBean.DELETEID_ATTRIBUTE, deleteId);
		if (rel != null && rel.length > 0) {
			GlobalObjectClientBean lo = null;
			try {
				// A left object that cannot be loaded counts as none, and the walk stops without
				// setting a start undo object.
				lo = rel[0].getLeftObject();
			} catch (Exception e) {
			}
			// an expiration time of 0 marks a live folder; a deleted parent is climbed further
			if (lo != null && lo.getExpirationDate().getTime() == 0) {
				unDoBean.setStartFolder((FolderObjectClientBean) lo);
				unDoBean.setStartUndoObject(clientBean);
			} else if (lo != null) {
				// Names are prepended while climbing, so an object in deleted folder A, itself in
				// deleted folder B, gets "/B/A".
				unDoBean.setMyObjectFolderPath("/" + lo.getName() + unDoBean.getMyObjectFolderPath());
				fillUnDoBean(lo, deleteId, unDoBean);
			}
		} else {
			unDoBean.setStartUndoObject(clientBean);
		}
	}
}
