/*
 * Keeps each object's inherited attribute relations in step with the inheritable attribute objects
 * of its parent folders. It unites what the parents offer, compares that with the relations the
 * object already holds through inheritance, removes stale ones, adds missing ones and sends an
 * update event. Relation edits run while the ME marker is set in the Transaction, and the public
 * entry points do nothing while that marker is present. The queue job walks a folder's items depth
 * first under a shared per-transaction budget and re-queues whatever exceeds it. The foreground
 * entry point only queues the object so the queue job can reach its items.
 */
package valdator.roi.workers;

import valdator.commons.tuple.Pair;
import valdator.roi.common.Startup;
import valdator.roi.ejb.client.beans.AttributeRelationObjectClientBean;
import valdator.roi.ejb.client.beans.AttributeRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.AttributeXMLObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientCachedBean;
import valdator.roi.ejb.common.FolderObjectClientBeanWrapper;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.ejb.messaging.common.MessageUtils;
import valdator.roi.exception.RoiException;
import valdator.roi.searchengine.IndexHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MetadataInheritor extends Worker {
	private static final String METADB_CONCURRENCY = "MAIN_MODULE_MANAGEMENT/workers/MetadataInheritor/Concurrency";
	private static final int OBJECTS_PER_TRANSACTION = 100;

	private static final String ME = MetadataInheritor.class.getName();

	private static final AttributeXMLObjectClientBean[] empty = new AttributeXMLObjectClientBean[0];

	private static final MetadataInheritor instance = new MetadataInheritor();

	/**
	 * Each job runs one transaction. The item's data marks whether the object was already found
	 * changed, which makes the job walk that folder's items even if nothing differs now.
	 */
	private final Queue queue =
			new Queue(stat, "MetadataInherit", item -> {
				try (Transaction t = new Transaction(false)) {
					inherit(t, item.getObject(), null, OBJECTS_PER_TRANSACTION, true, item.getData() != null);
					item.done();
					t.commit();
				}
			});

	protected MetadataInheritor() {
		// Concurrency comes from the meta database key, defaulting to 5; work starts only once
		// startup reports ready.
		super("MetadataInheritor", SessionControllerAdmin.getService(MetadataInheritor.class).getMetaDbInstance().getInt(METADB_CONCURRENCY, 5));
		Startup.whenReady(this::start);
	}

	@Override
	protected Collection<Job> collect(int limit, boolean idle) {
		return queue.collect(limit);
	}

	private static boolean isNotFound(Exception e) {
		// Only a RoiException with error code 101 matches; callers then skip or clean up instead
		// of rethrowing.
		return e instanceof RoiException && ((RoiException) e).getErrorCode() == 101;
	}

	public static void queue(GlobalObjectClientBean object) throws Exception {
		// Calls made while the ME marker is set are ignored, so relation edits done below cannot
		// queue the object again.
		if (Transaction.get(ME) == null) {
			instance.queue.queue(object.getId(), "changed", () -> instance.wake());
		}
	}

	public static void inherit(GlobalObjectClientBean object, GlobalObjectClientBean ignoreParent) throws Exception {
		if (Transaction.get(ME) == null) {
			instance.inherit(null, object, ignoreParent, 0, false, false);
		}
	}

	/**
	 * Returns the remaining budget so sibling and child calls share it. Starting at 100, the call
	 * entering with 0 is the 101st object handled, leaves -1, and the next object is queued with
	 * no data instead of being processed.
	 */
	private int inherit(Transaction t, GlobalObjectClientBean object, GlobalObjectClientBean ignoreParent, int count, boolean background, boolean changed)
			throws Exception {
		if (count < 0) {
			queue.queue(object.getId(), null, () -> wake());
			return count;
		}
		count--;

		// Objects seen through another session are reloaded through the admin service before
		// parents and relations are read.
		if (!object.getSessionController().isMainAdmin()) {
			object = SessionControllerAdmin.getService(MetadataInheritor.class).getGlobalObjectById(object.getId());
		}
		Set<AttributeXMLObjectClientBean> toAdd = new HashSet<>();
		List<AttributeRelationObjectClientBean> toRemove = new ArrayList<>();
		// The set merges the same attribute object offered by several parents; ignoreParent's
		// offers are left out.
		for (FolderObjectClientBean parent : object.parents()) {
			if (ignoreParent == null || !ignoreParent.equals(parent)) {
				toAdd.addAll(Arrays.asList(getInheritable(parent)));
			}
		}
		// An inherited relation whose attribute object is still offered stays and leaves the add
		// set; otherwise it is removed.
		for (Pair<AttributeRelationObjectClientBean, AttributeXMLObjectClientBean> pair : getInherited(object)) {
			if (!toAdd.remove(pair.getSecond())) {
				toRemove.add(pair.getFirst());
			}
		}

		if (!toAdd.isEmpty() || !toRemove.isEmpty()) {
			changed = true;
			// The foreground path passes no transaction and edits inside the caller's context.
			if (t != null) {
				t.start();
				IndexHelper.disableRealtimeIndex();
			}

			Transaction.put(ME, this);
			try {
				for (AttributeRelationObjectClientBean rel : toRemove) {
					try {
						object.removeRelationship(rel);
					} catch (Exception e) {
						// A relation or attribute object that no longer exists is skipped and not
						// counted.
						if (isNotFound(e)) {
							continue;
						}
						throw e;
					}
					stat.count("Relations removed", 1L);
				}

				for (AttributeXMLObjectClientBean axo : toAdd) {
					AttributeRelationObjectClientBeanDefinition def = new AttributeRelationObjectClientBeanDefinition(object.getSessionController());
					def.setSystemOption("doNotEA", "");
					def.setSystemOption("doNotLeaveMainObject", "true");
					try {
						object.addRelationship(axo, def);
					} catch (Exception e) {
						if (isNotFound(e)) {
							continue;
						}
						throw e;
					}
					stat.count("Relations added", 1L);
				}
				SuperObjectClientCachedBean.invalidateCachedObject(object.getId());

				SuperObjectClientBeanDefinition def = object.getNewDefinition(object.getSessionController());
				def.setSystemOption("doNotEA", "");
				new MessageUtils().sendUpdateEvent(object, def);
			} finally {
				Transaction.remove(ME);
			}
			stat.count("Objects updated", 1L);
		}

		if (background) {
			// Children inherit with changed false, so deeper folders are walked only if they
			// themselves change.
			if (changed && object instanceof FolderObjectClientBean) {
				for (GlobalObjectClientBean item : ((FolderObjectClientBean) object).items()) {
					if (!(item instanceof FolderObjectClientBeanWrapper)) {
						count = inherit(t, item, null, count, background, false);
					}
				}
			}
		} else {
			// Foreground callers hand the walk of items to the queue, passing the changed mark on.
			queue.queue(object.getId(), changed ? "changed" : null, null);
		}

		return count;
	}

	/**
	 * A null result becomes the shared empty array so callers can iterate without checks.
	 */
	private static AttributeXMLObjectClientBean[] getInheritable(GlobalObjectClientBean object) throws Exception {
		AttributeXMLObjectClientBean[] arr = object.getAllAttributeXmlObjects(false, true, false);
		return arr == null ? empty : arr;
	}

	/**
	 * Keeps relations whose attribute object is inheritable and not directly attached, i.e. those
	 * inheritance added. When resolving a relation fails as not found, it is logged and deleted;
	 * other failures just leave the relation out.
	 */
	private List<Pair<AttributeRelationObjectClientBean, AttributeXMLObjectClientBean>> getInherited(GlobalObjectClientBean object) throws Exception {
		RelationObjectClientBean[] rels = object.getRightwardRelations(AttributeRelationObjectClientBean.CLASS_NAME);
		List<Pair<AttributeRelationObjectClientBean, AttributeXMLObjectClientBean>> pairs = new ArrayList<>();
		if (rels != null) {
			for (RelationObjectClientBean rel : rels) {
				try {
					AttributeXMLObjectClientBean axo = (AttributeXMLObjectClientBean) rel.getRightObject();
					if (axo.isInheritable() && !axo.isDirectAttached(object)) {
						pairs.add(new Pair<>((AttributeRelationObjectClientBean) rel, axo));
					}
				} catch (Exception e) {
					if (isNotFound(e)) {
						stat.info().exception(e).objectId(rel.getId()).send("Found dangling relation, trying to delete");
						try {
							rel.delete();
						} catch (Exception e2) {
							stat.info().exception(e2).objectId(rel.getId()).send("Failed to delete dangling relation");
						}
					}
				}
			}
		}
		return pairs;
	}
}
