/*
 * Lifecycle hooks that BehaviorManager calls around creation, update, deletion and relation
 * changes of an object. BehaviorManager.getBehavior calls init on each new instance before
 * returning it.
 */
package valdator.roi.behavior;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

public interface Behavior {
	/**
	 * basePath is the behavior's MetaDb configuration path and ends with "/", so implementations
	 * append property names directly.
	 */
	void init(SessionController sessionControllerAdmin, GlobalObjectClientBean object, String basePath)
			throws Exception;

	void afterCreate(GlobalObjectClientBeanDefinition def) throws Exception;

	void beforeUpdate(GlobalObjectClientBeanDefinition def) throws Exception;

	void afterUpdate(GlobalObjectClientBeanDefinition def) throws Exception;

	void beforeDelete(GlobalObjectClientBeanDefinition def, boolean trash) throws Exception;

	/**
	 * Left and Right name the side of the other object: the relation's left object gets the Right
	 * hooks with the right object as other, and the right object gets the Left hooks.
	 */
	void beforeAssociateLeft(RelationObjectClientBeanDefinition relationDef, GlobalObjectClientBean other)
			throws Exception;

	void beforeAssociateRight(RelationObjectClientBeanDefinition relationDef, GlobalObjectClientBean other)
			throws Exception;

	void afterAssociateLeft(RelationObjectClientBean relation, GlobalObjectClientBean other) throws Exception;

	void afterAssociateRight(RelationObjectClientBean relation, GlobalObjectClientBean other) throws Exception;

	void beforeDissociateLeft(RelationObjectClientBean relation, GlobalObjectClientBean other) throws Exception;

	void beforeDissociateRight(RelationObjectClientBean relation, GlobalObjectClientBean other) throws Exception;

	/**
	 * True lets the hooks run even while the session is in synchronization.
	 */
	boolean runInSync();
}
