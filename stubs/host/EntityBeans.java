package host;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.EntityContext;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.Transaction;

/**
 * Stands in for the JBoss 4 host: the container of one bean-managed entity bean, called by
 * reference. Each transaction, and each call made outside one, works on its own instance of a
 * key, so no two threads share an instance: at its first use in the transaction an instance from
 * the pool is activated (ejbActivate) and loaded (ejbLoad); when the transaction commits, or the
 * call outside one returns, ejbStore and ejbPassivate run and the instance goes back to the
 * pool; when the transaction rolls back, or a call outside one fails, the instance is discarded.
 * create runs the bean's ejbCreate and ejbPostCreate overload on a new instance, which then
 * serves the new key in the transaction; find runs its ejbFind overload on a new instance and
 * puts it on top of the pool, so the next activation takes what the finder learnt. The home and the EJBObjects are proxies holding the key only (BeanRef). A bean whose
 * methods are NotSupported runs outside the caller's transaction.
 */
public class EntityBeans implements BeanRef.Beans {

	/** JBoss 4's default size of an instance pool */
	private static final int POOL_SIZE = 100;

	private final String ejbName;
	private final String jndiName;
	private final Class beanClass;
	final Object home;
	private final Class remoteClass;
	private final boolean notSupported;
	private final Stack pool = new Stack();
	private final Hashtable methods = new Hashtable();
	private final Hashtable postCreates = new Hashtable();
	/** the instances of the calls this thread runs outside a transaction, by key */
	private final ThreadLocal calls = ThreadLocal.withInitial(Hashtable::new);

	EntityBeans(String ejbName, String jndiName, Class beanClass, Class homeClass, Class remoteClass, boolean notSupported) {
		this.ejbName = ejbName;
		this.jndiName = jndiName;
		this.beanClass = beanClass;
		this.remoteClass = remoteClass;
		this.notSupported = notSupported;
		this.home = Container.proxy(homeClass, new BeanRef(jndiName, this, true, null));
	}

	public Object invoke(BeanRef ref, Object proxy, Method m, Object[] args) throws Throwable {
		if (m.getDeclaringClass() == Object.class)
			return Container.objectMethod(proxy, m, args, ejbName + (ref.home ? " home" : ":" + ref.key));
		String name = m.getName();
		boolean remove = name.equals("remove") && (ref.home ? !(args[0] instanceof javax.ejb.Handle) : args == null);
		if (!ref.home && m.getDeclaringClass() == EJBObject.class) {
			if (name.equals("getEJBHome"))
				return home;
			if (name.equals("getPrimaryKey"))
				return ref.key;
			if (name.equals("isIdentical"))
				return Boolean.valueOf(args[0] instanceof EJBObject && ((EJBObject) args[0]).getEJBHome() == home
						&& ref.key.equals(((EJBObject) args[0]).getPrimaryKey()));
		}
		// remove(Handle), getEJBMetaData, getHomeHandle and getHandle end here with a
		// RemoteException, unlike JBoss, which offers them.
		if ((m.getDeclaringClass() == EJBObject.class || m.getDeclaringClass() == EJBHome.class) && !remove)
			throw new RemoteException(name + " is not offered by the host");
		Transaction suspended = notSupported ? HostTransactionManager.transactionManager.suspend() : null;
		try {
			if (!ref.home || remove)
				return call(ref.home ? args[0] : ref.key, remove ? null : m, args);
			// a new instance: a pooled one still holds the state its last key's client beans share
			Instance i = new Instance();
			Object pk;
			if (name.startsWith("create")) {
				String suffix = name.substring(6);
				pk = Container.call(i.bean, bean(methods, "ejbCreate" + suffix, m), args);
				i.serve(pk);
				Container.call(i.bean, bean(postCreates, "ejbPostCreate" + suffix, m), args);
				// the new instance serves its key in this transaction; outside one, its call ends here
				if (HostTransactionManager.transactionManager.getTransaction() == null)
					end(i, true);
				else
					unit().put(pk, i);
			} else if (name.startsWith("find")) {
				pk = Container.call(i.bean, bean(methods, "ejbF" + name.substring(1), m), args);
				release(i);
			} else {
				throw new RemoteException(name + " is not offered by the host");
			}
			return remote(pk);
		} finally {
			if (notSupported)
				HostTransactionManager.transactionManager.resume(suspended);
		}
	}

	/**
	 * Runs the business method m (null: ejbRemove) on the instance of the key in the current
	 * transaction, activating and loading one at its first use; outside a transaction the
	 * outermost call ends the instance's use.
	 */
	private Object call(Object pk, Method m, Object[] args) throws Throwable {
		boolean outside = HostTransactionManager.transactionManager.getTransaction() == null;
		Hashtable unit = outside ? (Hashtable) calls.get() : unit();
		Instance i = (Instance) unit.get(pk);
		if (i == null) {
			i = take();
			i.serve(pk);
			unit.put(pk, i);
			try {
				Container.call(i.bean, beanClass.getMethod("ejbActivate"), null);
				Container.call(i.bean, beanClass.getMethod("ejbLoad"), null);
			} catch (Throwable t) {
				unit.remove(pk);
				throw t;
			}
		}
		i.depth++;
		boolean ok = false;
		try {
			Object result;
			if (m == null) {
				Container.call(i.bean, beanClass.getMethod("ejbRemove"), null);
				unit.remove(pk);
				result = null;
			} else {
				result = Container.call(i.bean, bean(methods, m.getName(), m), args);
			}
			ok = true;
			return result;
		} finally {
			// Inside a transaction, a call that throws keeps its instance and leaves the
			// transaction free to commit; for a system exception the EJB spec has the container
			// discard the instance and mark the transaction for rollback.
			if (--i.depth == 0 && outside && unit.get(pk) == i) {
				unit.remove(pk);
				end(i, ok);
			}
		}
	}

	/**
	 * The instances of the current transaction, by key; they are stored before it commits and
	 * passivated after, or discarded when it rolls back.
	 */
	private Hashtable unit() throws Exception {
		HostTransactionManager.Tx tx = (HostTransactionManager.Tx) HostTransactionManager.transactionManager.getTransaction();
		synchronized (tx.resources) {
			Hashtable unit = (Hashtable) tx.resources.get(this);
			if (unit == null) {
				final Hashtable instances = new Hashtable();
				tx.registerSynchronization(new Synchronization() {
					public void beforeCompletion() {
						for (Enumeration e = instances.elements(); e.hasMoreElements();) {
							try {
								Container.call(((Instance) e.nextElement()).bean, beanClass.getMethod("ejbStore"), null);
							} catch (Throwable t) {
								throw new IllegalStateException(ejbName + " ejbStore failed: " + t, t);
							}
						}
					}

					public void afterCompletion(int status) {
						for (Enumeration e = instances.elements(); e.hasMoreElements();) {
							Instance i = (Instance) e.nextElement();
							if (status == Status.STATUS_COMMITTED) {
								try {
									Container.call(i.bean, beanClass.getMethod("ejbPassivate"), null);
									release(i);
								} catch (Throwable t) {
									Server.log(ejbName + " ejbPassivate failed: " + t);
								}
							}
						}
					}
				});
				tx.resources.put(this, instances);
				unit = instances;
			}
			return unit;
		}
	}

	/**
	 * Ends the use of an instance outside a transaction: a call that returned stores and
	 * passivates it and gives it back to the pool, a failed one discards it.
	 */
	private void end(Instance i, boolean ok) throws Throwable {
		if (!ok)
			return;
		Container.call(i.bean, beanClass.getMethod("ejbStore"), null);
		Container.call(i.bean, beanClass.getMethod("ejbPassivate"), null);
		release(i);
	}

	/**
	 * An instance from the pool, else a new one given its context.
	 */
	private Instance take() throws Throwable {
		synchronized (pool) {
			if (!pool.isEmpty())
				return (Instance) pool.pop();
		}
		return new Instance();
	}

	private void release(Instance i) {
		synchronized (pool) {
			if (pool.size() < POOL_SIZE)
				pool.push(i);
		}
	}

	/**
	 * The EJBObject of the key.
	 */
	private Object remote(Object pk) {
		return Container.proxy(remoteClass, new BeanRef(jndiName, this, false, pk));
	}

	/**
	 * The bean method that serves the interface method m, found once.
	 */
	private Method bean(Hashtable found, String name, Method m) throws NoSuchMethodException {
		Method target = (Method) found.get(m);
		if (target == null) {
			target = Container.method(beanClass, name, m.getParameterTypes());
			found.put(m, target);
		}
		return target;
	}

	/**
	 * One bean instance and its context, which gives the key the instance serves and its
	 * EJBObject.
	 */
	private class Instance {

		final Object bean;
		final BeanContext context;
		int depth = 0;

		Instance() throws Throwable {
			bean = beanClass.getDeclaredConstructor().newInstance();
			context = new BeanContext(home, null, null);
			Container.call(bean, beanClass.getMethod("setEntityContext", EntityContext.class), new Object[] { context });
		}

		void serve(Object pk) {
			context.primaryKey = pk;
			context.object = (EJBObject) remote(pk);
		}
	}
}
