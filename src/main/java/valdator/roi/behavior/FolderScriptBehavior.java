/*
 * Runs configured scripts when objects are added to or removed from the folder this behavior is
 * attached to. init reads the ids or paths of the BeforeAdd, AfterAdd and BeforeRemove scripts
 * from MetaDb. The Right hooks fire when this object is the left side of a folder relation; they
 * load the matching script on first use and execute it with the folder and the item bound.
 */
package valdator.roi.behavior;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.ejb.client.beans.FolderRelationObjectClientBean;
import valdator.roi.ejb.client.beans.FolderRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBeanDefinition;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.scripting.EngineContext;

public class FolderScriptBehavior extends BaseBehavior {
	private SessionController sessionControllerAdmin;
	private GlobalObjectClientBean object;

	private String beforeAddId;
	private String afterAddId;
	private String beforeRemoveId;

	private ContentInterface beforeAdd;
	private ContentInterface afterAdd;
	private ContentInterface beforeRemove;

	@Override
	public void init(SessionController sessionControllerAdmin, GlobalObjectClientBean object, String basePath)
			throws Exception {
		this.sessionControllerAdmin = sessionControllerAdmin;
		this.object = object;
		MetaDb metaDb = sessionControllerAdmin.getMetaDbInstance();
		// A property with no entries leaves its id null, which disables that script; a MetaDb
		// exception is not caught and fails init.
		beforeAddId = getString(metaDb, basePath + "BeforeAdd");
		afterAddId = getString(metaDb, basePath + "AfterAdd");
		beforeRemoveId = getString(metaDb, basePath + "BeforeRemove");
	}

	@Override
	public void beforeAssociateRight(RelationObjectClientBeanDefinition relationDef, GlobalObjectClientBean other)
			throws Exception {
		// Other relation kinds are ignored, so only folder membership changes trigger scripts.
		if (relationDef instanceof FolderRelationObjectClientBeanDefinition) {
			run(other, getBeforeAdd());
		}
	}

	@Override
	public void afterAssociateRight(RelationObjectClientBean relation, GlobalObjectClientBean other) throws Exception {
		if (relation instanceof FolderRelationObjectClientBean) {
			run(other, getAfterAdd());
		}
	}

	@Override
	public void beforeDissociateRight(RelationObjectClientBean relation, GlobalObjectClientBean other)
			throws Exception {
		if (relation instanceof FolderRelationObjectClientBean) {
			run(other, getBeforeRemove());
		}
	}

	private static String getString(MetaDb metaDb, String path) throws Exception {
		String[] array = metaDb.getSimplePropertyValue(path);
		if (array != null && array.length > 0) {
			return array[0];
		} else {
			return null;
		}
	}

	/**
	 * Bindings: sessionController and sc are the item's session, sessionControllerAdmin and sca
	 * the admin session, folder is this object and object is the item being added or removed.
	 */
	private void run(GlobalObjectClientBean other, ContentInterface script) throws Exception {
		if (script == null) {
			return;
		}
		EngineContext context = new EngineContext(false, sessionControllerAdmin);
		context.put("sessionController", other.getSessionController());
		context.put("sc", other.getSessionController());
		context.put("sessionControllerAdmin", sessionControllerAdmin);
		context.put("sca", sessionControllerAdmin);
		context.put("folder", object);
		context.put("object", other);
		context.exec(script);
	}

	/**
	 * Loads the script once and keeps it in this instance; since BehaviorManager creates a new
	 * instance on each getBehavior call, the cache lasts only as long as the instance. The two
	 * getters below work the same way.
	 */
	private ContentInterface getBeforeAdd() throws Exception {
		if (beforeAddId == null) {
			return null;
		} else if (beforeAdd == null) {
			beforeAdd = (ContentInterface) sessionControllerAdmin.findGlobalObjectByPathOrId(beforeAddId);
		}
		return beforeAdd;
	}

	private ContentInterface getAfterAdd() throws Exception {
		if (afterAddId == null) {
			return null;
		} else if (afterAdd == null) {
			afterAdd = (ContentInterface) sessionControllerAdmin.findGlobalObjectByPathOrId(afterAddId);
		}
		return afterAdd;
	}

	private ContentInterface getBeforeRemove() throws Exception {
		if (beforeRemoveId == null) {
			return null;
		} else if (beforeRemove == null) {
			beforeRemove = (ContentInterface) sessionControllerAdmin.findGlobalObjectByPathOrId(beforeRemoveId);
		}
		return beforeRemove;
	}
}
