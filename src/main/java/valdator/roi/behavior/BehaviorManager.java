/*
 * Resolves behavior names to Behavior instances and dispatches lifecycle events to them.
 * getBehavior reads the implementing class name from MetaDb, caches the class per name, and
 * returns a fresh instance initialised with an admin session and the behavior's config path. The
 * static hook methods take each object's behavior from the object and call the matching hook
 * unless the session is in synchronization and the behavior does not opt in through runInSync.
 */
package valdator.roi.behavior;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.logging.Log;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

public final class BehaviorManager {
	private static final String METADB_BASE = "MAIN_MODULE_MANAGEMENT/roi/control/behavior/";
	/**
	 * Shared fallback for objects with no behavior name or whose behavior cannot be loaded; it
	 * holds no state, so one instance serves all of them.
	 */
	private static final Behavior nullBehavior = new NullBehavior();

	/**
	 * Caches only the class; a new instance is created and initialised on every call. The map is
	 * safe for concurrent use.
	 */
	private static final Map<String, Class<Behavior>> behaviorClassCache = new ConcurrentHashMap<String, Class<Behavior>>();

	private BehaviorManager() {
	}

	public static Behavior getBehavior(GlobalObjectClientBean object) throws Exception {
		return getBehavior(object, object.getBehaviorName());
	}

	@SuppressWarnings("unchecked")
	public static Behavior getBehavior(GlobalObjectClientBean object, String behaviorName) throws Exception {
		// Null and empty names both mean no behavior.
		if (behaviorName == null || behaviorName.isEmpty()) {
			return nullBehavior;
		}
		// Behaviors are initialised with this admin session, not the object's own session, which
		// they reach through the object.
		SessionController sessionController = SessionControllerAdmin.getSessionControllerAdmin("BehaviorManager");

		Class<Behavior> behaviorClass = behaviorClassCache.get(behaviorName);
		// Failures return before the put, so an unloadable name is looked up and logged again on
		// every call. For name X the class name comes from METADB_BASE + "X/Class", and init later
		// gets METADB_BASE + "X/".
		if (null == behaviorClass) {
			MetaDb metaDb = sessionController.getMetaDbInstance();
			String behaviorClassName;
			try {
				// A missing property or empty array throws here and is handled like any other
				// MetaDb failure.
				behaviorClassName = metaDb.getSimplePropertyValue(METADB_BASE + behaviorName + "/Class")[0];
			} catch (Exception e) {
				Log.error("Could not load behavior " + behaviorName, e);
				return nullBehavior;
			}
			try {
				behaviorClass = (Class<Behavior>) Class.forName(behaviorClassName);
			} catch (Exception e) {
				Log.error("Could not create behavior " + behaviorName, e);
				return nullBehavior;
			}
			behaviorClassCache.put(behaviorName, behaviorClass);
		}
		// The class needs a public no-argument constructor; instances are never reused, so state
		// set in init belongs to this call's result only.
		Behavior behavior = behaviorClass.newInstance();
		behavior.init(sessionController, object, METADB_BASE + behaviorName + "/");
		return behavior;
	}

	private static boolean isInSync(SessionController sessionController) {
		return sessionController.isInSychronization();
	}

	public static void afterCreate(GlobalObjectClientBean object, GlobalObjectClientBeanDefinition def)
			throws Exception {
		Behavior b = object.getBehavior();
		// Runs the hook outside synchronization, or inside it only when runInSync returns true;
		// the other dispatchers below use the same test.
		if (!isInSync(object.getSessionController()) || b.runInSync()) {
			b.afterCreate(def);
		}
	}

	public static void beforeUpdate(GlobalObjectClientBean object, GlobalObjectClientBeanDefinition def)
			throws Exception {
		Behavior b = object.getBehavior();
		if (!isInSync(object.getSessionController()) || b.runInSync()) {
			b.beforeUpdate(def);
		}
	}

	public static void afterUpdate(GlobalObjectClientBean object, GlobalObjectClientBeanDefinition def)
			throws Exception {
		Behavior b = object.getBehavior();
		if (!isInSync(object.getSessionController()) || b.runInSync()) {
			b.afterUpdate(def);
		}
	}

	public static void beforeDelete(GlobalObjectClientBean object, GlobalObjectClientBeanDefinition def, boolean trash)
			throws Exception {
		Behavior b = object.getBehavior();
		if (!isInSync(object.getSessionController()) || b.runInSync()) {
			b.beforeDelete(def, trash);
		}
	}

	/**
	 * Both sides are notified, left object first; each side is checked against its own session, so
	 * one side can run while the other is skipped.
	 */
	public static void beforeCreateRelation(RelationObjectClientBeanDefinition relationDef,
			GlobalObjectClientBean leftObject, GlobalObjectClientBean rightObject) throws Exception {
		Behavior b = leftObject.getBehavior();
		if (!isInSync(leftObject.getSessionController()) || b.runInSync()) {
			b.beforeAssociateRight(relationDef, rightObject);
		}
		b = rightObject.getBehavior();
		if (!isInSync(rightObject.getSessionController()) || b.runInSync()) {
			b.beforeAssociateLeft(relationDef, leftObject);
		}
	}

	public static void afterCreateRelation(RelationObjectClientBean relation, GlobalObjectClientBean leftObject,
			GlobalObjectClientBean rightObject) throws Exception {
		Behavior b = leftObject.getBehavior();
		if (!isInSync(leftObject.getSessionController()) || b.runInSync()) {
			b.afterAssociateRight(relation, rightObject);
		}
		b = rightObject.getBehavior();
		if (!isInSync(rightObject.getSessionController()) || b.runInSync()) {
			b.afterAssociateLeft(relation, leftObject);
		}
	}

	public static void beforeDeleteRelation(RelationObjectClientBean relation, GlobalObjectClientBean leftObject,
			GlobalObjectClientBean rightObject) throws Exception {
		Behavior b = leftObject.getBehavior();
		if (!isInSync(leftObject.getSessionController()) || b.runInSync()) {
			b.beforeDissociateRight(relation, rightObject);
		}
		b = rightObject.getBehavior();
		if (!isInSync(rightObject.getSessionController()) || b.runInSync()) {
			b.beforeDissociateLeft(relation, leftObject);
		}
	}
}
