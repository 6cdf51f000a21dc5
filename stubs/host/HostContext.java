/*
 * Keeps the environment, but no lookup reads it, so a provider URL or any other property changes
 * nothing, unlike a JNDI client context that connects by them.
 */
package host;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameClassPair;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.Binding;

/**
 * Stands in for the JBoss 4 host: one flat naming context over the container's names
 * (java:comp/env/..., java:/..., ejb/..., topic/..., queue/..., UserTransaction), the same from
 * every thread.
 */
public class HostContext implements Context {

	private final Hashtable environment;

	HostContext(Hashtable environment) {
		this.environment = environment == null ? new Hashtable() : (Hashtable) environment.clone();
	}

	/**
	 * An empty name fails here with NameNotFoundException, where a JNDI context returns a new
	 * instance of itself.
	 */
	public Object lookup(String name) throws NamingException {
		return Container.lookup(name);
	}

	public Object lookup(Name name) throws NamingException {
		return lookup(name.toString());
	}

	public Hashtable getEnvironment() {
		return (Hashtable) environment.clone();
	}

	public Object addToEnvironment(String propName, Object propVal) {
		return environment.put(propName, propVal);
	}

	public Object removeFromEnvironment(String propName) {
		return environment.remove(propName);
	}

	public String getNameInNamespace() {
		return "";
	}

	public void close() {
	}

	private static NamingException notOffered() {
		return new OperationNotSupportedException("not offered by the host");
	}

	public void bind(String name, Object obj) throws NamingException {
		throw notOffered();
	}

	public void bind(Name name, Object obj) throws NamingException {
		throw notOffered();
	}

	public void rebind(String name, Object obj) throws NamingException {
		throw notOffered();
	}

	public void rebind(Name name, Object obj) throws NamingException {
		throw notOffered();
	}

	public void unbind(String name) throws NamingException {
		throw notOffered();
	}

	public void unbind(Name name) throws NamingException {
		throw notOffered();
	}

	public void rename(String oldName, String newName) throws NamingException {
		throw notOffered();
	}

	public void rename(Name oldName, Name newName) throws NamingException {
		throw notOffered();
	}

	/**
	 * The names are flat: every name bound is listed, whatever the name given.
	 */
	public NamingEnumeration<NameClassPair> list(String name) throws NamingException {
		Container.boot(false);
		final Enumeration names = Container.names();
		return new NamingEnumeration<NameClassPair>() {
			public boolean hasMoreElements() {
				return names.hasMoreElements();
			}

			public NameClassPair nextElement() {
				String n = (String) names.nextElement();
				try {
					return new NameClassPair(n, Container.lookup(n).getClass().getName());
				} catch (NamingException e) {
					return new NameClassPair(n, null);
				}
			}

			public boolean hasMore() {
				return hasMoreElements();
			}

			public NameClassPair next() {
				return nextElement();
			}

			public void close() {
			}
		};
	}

	public NamingEnumeration<NameClassPair> list(Name name) throws NamingException {
		return list(name.toString());
	}

	public NamingEnumeration<Binding> listBindings(String name) throws NamingException {
		throw notOffered();
	}

	public NamingEnumeration<Binding> listBindings(Name name) throws NamingException {
		throw notOffered();
	}

	public void destroySubcontext(String name) throws NamingException {
		throw notOffered();
	}

	public void destroySubcontext(Name name) throws NamingException {
		throw notOffered();
	}

	public Context createSubcontext(String name) throws NamingException {
		throw notOffered();
	}

	public Context createSubcontext(Name name) throws NamingException {
		throw notOffered();
	}

	/**
	 * Answers as lookup does, where JNDI's lookupLink returns a terminal link itself without
	 * following it.
	 */
	public Object lookupLink(String name) throws NamingException {
		return lookup(name);
	}

	public Object lookupLink(Name name) throws NamingException {
		return lookup(name);
	}

	public NameParser getNameParser(String name) throws NamingException {
		throw notOffered();
	}

	public NameParser getNameParser(Name name) throws NamingException {
		throw notOffered();
	}

	public Name composeName(Name name, Name prefix) throws NamingException {
		throw notOffered();
	}

	public String composeName(String name, String prefix) throws NamingException {
		throw notOffered();
	}
}
