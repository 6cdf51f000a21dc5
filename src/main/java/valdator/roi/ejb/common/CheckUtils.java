package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.FolderRelationObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;

/**
 * Checks used while objects are moved to the recycle bin and restored from it.
 */
public class CheckUtils {

	/**
	 * True if the object sits in more folders than the given number, i.e. it is still held by a
	 * folder that is not deleted, and must not go to the recycle bin.
	 */
	public boolean checkFolderRelation(SessionController sessionController, GlobalObjectClientBeanDefinition definition, GlobalObjectClientBean object,
			int relationOffset) throws Exception {
		// Only leftward folder relations count; null means the object is in no folder.
		RelationObjectClientBean[] relations = object.getLeftwardRelations(FolderRelationObjectClientBean.CLASS_NAME);
		int count = 0;
		if (relations != null) {
			for (RelationObjectClientBean relation : relations) {
				GlobalObjectClientBean folder = relation.getLeftObject();
				// A deletor of 0 marks a folder that is not deleted. Deleted folders and missing
				// left objects are not counted.
				if (folder != null && folder.getAttribute(GlobalObjectClientBean.DELETOR_ATTRIBUTE).getLong() == 0)
					count++;
			}
		}
		// Example: with relationOffset 1, two live folders give true and one gives false.
		return count > relationOffset;
	}

	/**
	 * True if the object belongs to another main object that is not deleted.
	 */
	public boolean checkMainObject(SessionController sessionController, GlobalObjectClientBeanDefinition definition, GlobalObjectClientBean object)
			throws Exception {
		// An object that is its own main object has nothing above it to hold it.
		if (isThisTheMainObject(sessionController, definition, object))
			return false;
		GlobalObjectClientBean mainObject = object.getMainObject();
		return mainObject != null && mainObject.getAttribute(GlobalObjectClientBean.DELETOR_ATTRIBUTE).getLong() == 0;
	}

	/**
	 * True if the object has no main object or is its own main object.
	 */
	public boolean isThisTheMainObject(SessionController sessionController, GlobalObjectClientBeanDefinition definition, GlobalObjectClientBean object)
			throws Exception {
		Long mainObjectId = object.getMainObjectId();
		// Null and 0 both mean no main object. Comparing longValue avoids comparing Long objects
		// by identity.
		return mainObjectId == null || mainObjectId.longValue() == 0 || mainObjectId.longValue() == object.getId().longValue();
	}

	/**
	 * True if the session may restore the deleted object: it deleted the object itself or is an
	 * admin session.
	 */
	public boolean checkDeletor(SessionController sessionController, GlobalObjectClientBean object) throws Exception {
		long deletor = object.getAttribute(GlobalObjectClientBean.DELETOR_ATTRIBUTE).getLong();
		// A deletor of 0 means the object is not deleted, so even an admin session gets false.
		return deletor != 0 && (sessionController.isAdminEnabled() || deletor == sessionController.getLoginUserId().longValue());
	}

	/**
	 * The folder a system option names: the object itself, its id, or its path.
	 */
	public GlobalObjectClientBean getParentFolderFromSystemOption(SessionController sessionController, Object option) throws Exception {
		if (option == null)
			return null;
		if (option instanceof GlobalObjectClientBean)
			return (GlobalObjectClientBean) option;
		// Only a Long is taken as an id. An Integer or any other type falls through to the string
		// lookup.
		if (option instanceof Long)
			return sessionController.getGlobalObjectById((Long) option);
		// Any other option is looked up by its toString, as a path or an id.
		return sessionController.findGlobalObjectByPathOrId(option.toString());
	}
}
