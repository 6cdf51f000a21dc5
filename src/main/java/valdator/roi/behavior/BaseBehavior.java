/*
 * Gives every Behavior hook an empty body and runInSync false, so a subclass overrides only the
 * hooks it needs. Unless it also overrides runInSync, its hooks are not called while the object's
 * session is in synchronization.
 */
package valdator.roi.behavior;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

public class BaseBehavior implements Behavior {
	/**
	 * Keeps nothing, so a subclass must store what it needs from the session, object and basePath
	 * itself.
	 */
	@Override
	public void init(SessionController sessionControllerAdmin, GlobalObjectClientBean object, String basePath)
			throws Exception {
	}

	@Override
	public void afterCreate(GlobalObjectClientBeanDefinition def) throws Exception {
	}

	@Override
	public void beforeUpdate(GlobalObjectClientBeanDefinition def) throws Exception {
	}

	@Override
	public void afterUpdate(GlobalObjectClientBeanDefinition def) throws Exception {
	}

	@Override
	public void beforeDelete(GlobalObjectClientBeanDefinition def, boolean trash) throws Exception {
	}

	@Override
	public void beforeAssociateLeft(RelationObjectClientBeanDefinition relationDef, GlobalObjectClientBean other)
			throws Exception {
	}

	@Override
	public void beforeAssociateRight(RelationObjectClientBeanDefinition relationDef, GlobalObjectClientBean other)
			throws Exception {
	}

	@Override
	public void afterAssociateLeft(RelationObjectClientBean relation, GlobalObjectClientBean other) throws Exception {
	}

	@Override
	public void afterAssociateRight(RelationObjectClientBean relation, GlobalObjectClientBean other) throws Exception {
	}

	@Override
	public void beforeDissociateLeft(RelationObjectClientBean relation, GlobalObjectClientBean other) throws Exception {
	}

	@Override
	public void beforeDissociateRight(RelationObjectClientBean relation, GlobalObjectClientBean other)
			throws Exception {
	}

	/**
	 * False makes BehaviorManager skip every hook of this behavior while the object's session
	 * reports synchronization.
	 */
	@Override
	public boolean runInSync() {
		return false;
	}
}
