package host;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Stands in for the JBoss 4 host: the handler behind a bean's home or EJBObject proxy. It holds
 * the bean's JNDI name and, for an entity, its primary key, so a client may serialize the proxy;
 * a deserialized one finds its bean's container again by the JNDI name.
 */
class BeanRef implements InvocationHandler, Serializable {

	/** the container of one bean, which serves the calls on its proxies */
	interface Beans {
		Object invoke(BeanRef ref, Object proxy, Method m, Object[] args) throws Throwable;
	}

	final String jndiName;
	final boolean home;
	final Object key;
	private transient Beans beans;

	BeanRef(String jndiName, Beans beans, boolean home, Object key) {
		this.jndiName = jndiName;
		this.beans = beans;
		this.home = home;
		this.key = key;
	}

	public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
		if (beans == null)
			beans = ((BeanRef) Proxy.getInvocationHandler(Container.lookup(jndiName))).beans;
		return beans.invoke(this, proxy, m, args);
	}
}
