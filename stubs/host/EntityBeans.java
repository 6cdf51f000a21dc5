package host;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.Hashtable;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.EntityContext;

/**
 * Stands in for the JBoss 4 host: the container of one bean-managed entity bean, one instance per
 * primary key, called by reference. create calls the bean's ejbCreate and ejbPostCreate overload,
 * find its ejbFind overload; the instance that ran the finder serves the key unless one already
 * does. With commit option A the instance keeps its state between calls; with option C every
 * outermost call runs ejbActivate, ejbLoad, the method, ejbStore and ejbPassivate. A bean whose
 * methods are NotSupported runs outside the caller's transaction.
 */
public class EntityBeans implements InvocationHandler {

	private final String ejbName;
	private final Class beanClass;
	final Object home;
	private final Class remoteClass;
	private final boolean optionC;
	private final boolean notSupported;
	private final Hashtable instances = new Hashtable();
	private final Hashtable methods = new Hashtable();
	private final Hashtable postCreates = new Hashtable();

	EntityBeans(String ejbName, Class beanClass, Class homeClass, Class remoteClass, boolean optionC,
			boolean notSupported) {
		this.ejbName = ejbName;
		this.beanClass = beanClass;
		this.remoteClass = remoteClass;
		this.optionC = optionC;
		this.notSupported = notSupported;
		this.home = Container.proxy(homeClass, this);
	}

	public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
		if (m.getDeclaringClass() == Object.class)
			return Container.objectMethod(proxy, m, args, ejbName + " home");
		String name = m.getName();
		if (m.getDeclaringClass() == EJBHome.class) {
			if (name.equals("remove") && !(args[0] instanceof javax.ejb.Handle)) {
				Instance i = (Instance) instances.get(args[0]);
				if (i != null)
					return i.invoke(i.remote, EJBObject.class.getMethod("remove"), null);
				return null;
			}
			throw new RemoteException(name + " is not offered by the host");
		}
		javax.transaction.Transaction suspended = notSupported ? HostTransactionManager.transactionManager.suspend() : null;
		try {
			Instance i = new Instance();
			if (name.startsWith("create")) {
				String suffix = name.substring(6);
				Object pk = Container.call(i.bean, bean(methods, "ejbCreate" + suffix, m), args);
				i.context.primaryKey = pk;
				Container.call(i.bean, bean(postCreates, "ejbPostCreate" + suffix, m), args);
				return serve(pk, i);
			}
			if (name.startsWith("find")) {
				Object pk = Container.call(i.bean, bean(methods, "ejbF" + name.substring(1), m), args);
				i.context.primaryKey = pk;
				return serve(pk, i);
			}
			throw new RemoteException(name + " is not offered by the host");
		} finally {
			if (notSupported)
				HostTransactionManager.transactionManager.resume(suspended);
		}
	}

	/**
	 * The EJBObject for the key: the instance already serving it, else the given one.
	 */
	private Object serve(Object pk, Instance i) {
		synchronized (instances) {
			Instance serving = (Instance) instances.get(pk);
			if (serving != null)
				return serving.remote;
			instances.put(pk, i);
			return i.remote;
		}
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
	 * One bean instance, its context and its EJBObject.
	 */
	private class Instance implements InvocationHandler {

		final Object bean;
		final BeanContext context;
		final Object remote;
		private int depth = 0;

		Instance() throws Throwable {
			bean = beanClass.getDeclaredConstructor().newInstance();
			remote = Container.proxy(remoteClass, this);
			context = new BeanContext(home, remote, null);
			Container.call(bean, beanClass.getMethod("setEntityContext", EntityContext.class), new Object[] { context });
		}

		public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
			if (m.getDeclaringClass() == Object.class)
				return Container.objectMethod(proxy, m, args, ejbName + ":" + context.primaryKey);
			if (m.getDeclaringClass() == EJBObject.class) {
				String name = m.getName();
				if (name.equals("getEJBHome"))
					return home;
				if (name.equals("getPrimaryKey"))
					return context.primaryKey;
				if (name.equals("isIdentical"))
					return Boolean.valueOf(proxy == args[0]);
				if (name.equals("remove")) {
					Container.call(bean, beanClass.getMethod("ejbRemove"), null);
					instances.remove(context.primaryKey);
					return null;
				}
				throw new RemoteException(name + " is not offered by the host");
			}
			Method target = bean(methods, m.getName(), m);
			if (!optionC)
				return Container.call(bean, target, args);
			javax.transaction.Transaction suspended = notSupported ? HostTransactionManager.transactionManager.suspend() : null;
			try {
				synchronized (bean) {
					boolean outermost = depth++ == 0;
					try {
						if (outermost) {
							Container.call(bean, beanClass.getMethod("ejbActivate"), null);
							Container.call(bean, beanClass.getMethod("ejbLoad"), null);
						}
						Object result = Container.call(bean, target, args);
						if (outermost)
							Container.call(bean, beanClass.getMethod("ejbStore"), null);
						return result;
					} finally {
						depth--;
						if (outermost)
							Container.call(bean, beanClass.getMethod("ejbPassivate"), null);
					}
				}
			} finally {
				if (notSupported)
					HostTransactionManager.transactionManager.resume(suspended);
			}
		}
	}
}
