/*
 * Queues global objects and, on worker threads, rewrites each one with its own ACL attribute and
 * scope ACLs. A single instance owns the queue. Its concurrency is read from MetaDb (default 2),
 * and it starts once startup is ready. Each item is processed in its own Transaction tagged with
 * this class's name. queue() and mayInherit() check that tag, so updates made while inheriting are
 * not queued again.
 */
package valdator.roi.workers;

import valdator.roi.common.Startup;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.ejb.common.Transaction;

import java.util.Collection;

/**
 * This class encapsulates an inheritance operation which rewrites a
 * given global object with its own privileges.
 *
 */
public class AclInheritor
extends Worker
{
	private static final String METADB_CONCURRENCY = "MAIN_MODULE_MANAGEMENT/workers/AclInheritor/Concurrency";
	private static final String ME = AclInheritor.class.getName();

	private static final AclInheritor instance = new AclInheritor();

	/**
	 * Marks the item done before committing. If inherit throws, neither happens and the
	 * try-with-resources closes the transaction uncommitted.
	 */
	private final Queue queue = new Queue(stat, "AclInherit",  item -> {
		try (Transaction t = new Transaction())
		{
			// Tags the transaction so queue() ignores the update this worker is about to make and
			// mayInherit() returns true inside it.
			Transaction.put(ME, this);
			inherit(item.getObject());
			item.done();
			t.commit();
		}
	});

	protected AclInheritor()
	{
		super("AclInheritor", SessionControllerAdmin.getService(AclInheritor.class).getMetaDbInstance().getInt(METADB_CONCURRENCY, 2));
		Startup.whenReady(this::start);
	}

	@Override
	protected Collection<Job> collect(int limit, boolean idle)
	{
		// Hands the base worker up to limit queued jobs and ignores the idle flag.
		return queue.collect(limit);
	}

	public static void queue(GlobalObjectClientBean object)
			throws Exception
	{
		// Enqueues by id and wakes the worker. Calls made inside the inheritor's own transaction
		// are dropped.
		if (Transaction.get(ME) == null)
			instance.queue.queue(object.getId(), null, instance::wake);
	}

	public static boolean mayInherit()
	{
		return (Transaction.get(ME) != null);
	}

	private void inherit(GlobalObjectClientBean object)
			throws Exception
	{
		SessionController sc = SessionControllerAdmin.getService(AclInheritor.class);
		// Objects loaded through a non-admin session are reloaded through the admin service
		// session, so the update runs with admin rights.
		if (!object.getSessionController().isMainAdmin())
			object = sc.getGlobalObjectById(object.getId());
		GlobalObjectClientBeanDefinition def =
				(GlobalObjectClientBeanDefinition)object.getNewDefinition(sc);
		def.setSystemOption("doNotEA", "");
		def.setSystemOption("skipAcls", object.getId());
		def.setAttribute(
				GlobalObjectClientBean.ACL_ATTRIBUTE,
				object.getAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE));
		// Existing scope ACLs are cleared before the object's current set is applied, so the
		// definition ends with exactly that set and not a union.
		def.deleteAllScopeAcls();
		def.setScopeAcls(object.getScopeAcls());
		object.update(def);

		stat.count("Objects updated", 1);

	}
}
