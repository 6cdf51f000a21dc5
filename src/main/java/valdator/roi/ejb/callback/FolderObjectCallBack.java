/*
 * Callback for folder objects that mostly wraps the CustomGlobalObjectCallBack steps: each
 * overridden hook does its folder-specific work and then calls the base step of the same name.
 * Adding or removing an item notifies both the left and right beans, left first, and after an add
 * the pair is also recorded in MetaDbCache. A folder that is newly added or newly created takes
 * its area name from a parent folder when it has none, and after an update FolderUtils runs the
 * folder task.
 */
package valdator.roi.ejb.callback;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.FolderUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.metadb.cache.MetaDbCache;

public class FolderObjectCallBack extends CustomGlobalObjectCallBack {

	public FolderObjectCallBack() {
	}

	public void executeBeforeAddItem(SessionController sessionController,
			SuperObjectClientBeanDefinition def,
			SuperObjectClientBeanDefinition rdef, SuperObjectClientBean lo,
			SuperObjectClientBean ro) throws Exception {

		// Only a folder being added inherits the parent's area name, and only when its own name is
		// null or empty; a getAreaName call that throws is treated like a missing name.
		if (sessionController.isFolder(ro)) {
			String areaname = null;
			try {
				areaname = ((FolderObjectClientBean) ro).getAreaName();
			} catch (Exception e) {
				// intentionally empty
			}
			if (areaname == null || areaname != null && areaname.length() <= 0)
				((FolderObjectClientBean) ro)
						.setAreaName(((FolderObjectClientBean) lo).getAreaName());
		}
		GlobalObjectClientBean loGlobalObject = (GlobalObjectClientBean) lo;
		GlobalObjectClientBean roGlobalObject = (GlobalObjectClientBean) ro;
		// Both sides are notified with the same argument order, left object then right, before the
		// base step.
		loGlobalObject.executeBeforeItemAdded(sessionController,
				loGlobalObject, roGlobalObject, rdef);
		roGlobalObject.executeBeforeItemAdded(sessionController,
				loGlobalObject, roGlobalObject, rdef);
		super.executeBeforeAddItem(sessionController, def, rdef, lo, ro);
	}

	public void executeBeforeUpdate(SessionController sessionController,
			SuperObjectClientBeanDefinition def,
			SuperObjectClientBean clientBean) throws Exception {
		super.executeBeforeUpdate(sessionController, def, clientBean);
	}

	public void executeAfterUpdate(SessionController sessionController,
			SuperObjectClientBeanDefinition def,
			SuperObjectClientBean clientBean) throws Exception {
		FolderObjectClientBean folderObject = null;
		// Non-folder beans skip the folder task but still reach the base update step.
		if (clientBean instanceof FolderObjectClientBean) {
			folderObject = (FolderObjectClientBean) clientBean;
		}
		if (folderObject != null) {
			FolderUtils folderUtils = new FolderUtils(sessionController,
					folderObject);
			folderUtils.performFolderTask(def, false);
		}
		super.executeAfterUpdate(sessionController, def, clientBean);
	}

	public void executeBeforeDelete(SessionController sessionController,
			SuperObjectClientBeanDefinition def,
			SuperObjectClientBean clientBean) throws Exception {

		super.executeBeforeDelete(sessionController, def, clientBean);
	}

	public void executeBeforeCreate(SessionController sessionController,
			SuperObjectClientBeanDefinition def) throws Exception {
		FolderObjectClientBeanDefinition focbd = (FolderObjectClientBeanDefinition) def;
		// isFolder defaults to true only when the definition leaves it unset.
		if (focbd.getIsFolderAV() == null)
			focbd.setIsFolder(true);
		FolderObjectClientBean folder = null;

		// An explicit area name wins. Otherwise the folder passed in the addToFolder system option
		// supplies it, and without that option the attribute stays unset.
		if (def.getAttribute(FolderObjectClientBean.AREANAME_ATTRIBUTE) == null) {
			Object foldObj = def.getSystemOption("addToFolder");
			if (foldObj != null) {
				folder = (FolderObjectClientBean) foldObj;
				String areaName = folder.getAreaName();
				def.setAttribute(FolderObjectClientBean.AREANAME_ATTRIBUTE,
						AttributeValue.newAttributeValueObject(areaName));
			}
		}
		super.executeBeforeCreate(sessionController, def);
	}

	public void executeBeforeRemoveItem(SessionController sessionController,
			SuperObjectClientBeanDefinition def, SuperObjectClientBean lo,
			SuperObjectClientBean ro) throws Exception {
		GlobalObjectClientBean loGlobalObject = (GlobalObjectClientBean) lo;
		GlobalObjectClientBean roGlobalObject = (GlobalObjectClientBean) ro;
		loGlobalObject.executeBeforeItemRemoved(sessionController,
				loGlobalObject, roGlobalObject);
		roGlobalObject.executeBeforeItemRemoved(sessionController,
				loGlobalObject, roGlobalObject);
		super.executeBeforeRemoveItem(sessionController, def, lo, ro);
	}

	public void executeAfterDeleteRelation(SessionController sessionController,
			SuperObjectClientBeanDefinition def, SuperObjectClientBean lo,
			SuperObjectClientBean ro) throws Exception {
		// The casts require both sides to be GlobalObjectClientBean instances.
		super.executeAfterDeleteRelation(sessionController, def,
				(GlobalObjectClientBean) lo, (GlobalObjectClientBean) ro);
	}

	public void executeAfterAddItem(SessionController sessionController,
			SuperObjectClientBeanDefinition def, SuperObjectClientBean lo,
			SuperObjectClientBean ro) throws Exception {
		GlobalObjectClientBean loGlobalObject = (GlobalObjectClientBean) lo;
		GlobalObjectClientBean roGlobalObject = (GlobalObjectClientBean) ro;
		loGlobalObject.executeAfterItemAdded(sessionController,
				loGlobalObject, roGlobalObject);
		roGlobalObject.executeAfterItemAdded(sessionController,
				loGlobalObject, roGlobalObject);
		// The cache entry is added only after the after-added hooks of both beans have run.
		MetaDbCache.getInstance().addItem((GlobalObjectClientBean) lo, (GlobalObjectClientBean) ro);
		super.executeAfterAddItem(sessionController, def, lo, ro);
	}

	public void executeAfterCopy(SessionController sessionController,
			SuperObjectClientBeanDefinition def,
			SuperObjectClientBean clientBeanSource,
			SuperObjectClientBean clientBeanDestination) throws Exception {
		// The NoCopyObjectsFromRelations option is placed in the definition before the base copy
		// step runs, so that step receives it only for change-history copies.
		if (def.getSystemOption("ChangeHistoryCopy") != null)
			def.setSystemOption("NoCopyObjectsFromRelations", "");
		super.executeAfterCopy(sessionController, def, clientBeanSource,
				clientBeanDestination);
	}

}
