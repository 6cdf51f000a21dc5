package host;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Stack;

import javax.ejb.EJBObject;

/**
 * Stands in for the JBoss 4 host: the container of one stateless session bean. Its home and its
 * EJBObject are proxies over the bean's home and remote interfaces, called by reference (and
 * serializable, see BeanRef); each
 * call takes an idle instance (a new one gets setSessionContext and ejbCreate) and gives it back.
 */
public class SessionBeans implements BeanRef.Beans {

	private final String ejbName;
	private final Class beanClass;
	final Object home;
	private final Object remote;
	private final Stack idle = new Stack();
	private final Hashtable methods = new Hashtable();

	SessionBeans(String ejbName, String jndiName, Class beanClass, Class homeClass, Class remoteClass) {
		this.ejbName = ejbName;
		this.beanClass = beanClass;
		this.home = Container.proxy(homeClass, new BeanRef(jndiName, this, true, null));
		this.remote = Container.proxy(remoteClass, new BeanRef(jndiName, this, false, null));
	}

	public Object invoke(BeanRef ref, Object proxy, Method m, Object[] args) throws Throwable {
		if (m.getDeclaringClass() == Object.class)
			return Container.objectMethod(proxy, m, args, ejbName + (ref.home ? " home" : ""));
		if (ref.home) {
			if (m.getName().startsWith("create")) {
				// a stateless bean's instances are not tied to an EJBObject: create only checks one
				// can be made
				idle.push(take());
				return remote;
			}
			throw new RemoteException(m.getName() + " is not offered by the host");
		}
		if (m.getDeclaringClass() == EJBObject.class) {
			if (m.getName().equals("getEJBHome"))
				return home;
			if (m.getName().equals("isIdentical"))
				return Boolean.valueOf(proxy == args[0]);
			if (m.getName().equals("remove"))
				return null;
			// getHandle throws here, while JBoss returns a Handle.
			throw new RemoteException(m.getName() + " is not offered by the host");
		}
		Method target = (Method) methods.get(m);
		if (target == null) {
			target = Container.method(beanClass, m.getName(), m.getParameterTypes());
			methods.put(m, target);
		}
		Object bean = take();
		try {
			return Container.call(bean, target, args);
		} finally {
			// Pushed back even when the call threw; JBoss discards an instance after a system
			// exception.
			idle.push(bean);
		}
	}

	private Object take() throws Throwable {
		synchronized (idle) {
			if (!idle.isEmpty())
				return idle.pop();
		}
		Object bean = beanClass.getDeclaredConstructor().newInstance();
		Container.call(bean, beanClass.getMethod("setSessionContext", javax.ejb.SessionContext.class),
				new Object[] { new BeanContext(home, remote, null) });
		Container.call(bean, beanClass.getMethod("ejbCreate"), null);
		return bean;
	}
}
