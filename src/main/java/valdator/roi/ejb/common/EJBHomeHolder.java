/*
 * Caches JNDI lookups by name and holds one lazily created InitialContext for the whole process.
 * The static methods delegate to the single shared instance. The context is built from the "jndi"
 * resource bundle when it supplies the provider URL, factory and package prefixes, and falls back
 * to a default context otherwise.
 */
package valdator.roi.ejb.common;

import java.util.Hashtable;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public class EJBHomeHolder {

	private Hashtable homeCache = new Hashtable();
	private InitialContext initialContext = null;

	public static final EJBHomeHolder ejbHomeHolder = new EJBHomeHolder();

	public static Object getHome(String jndiName) throws NamingException {
		return ejbHomeHolder.getCachedHome(jndiName);
	}

	public static InitialContext getInitialContext() {
		return ejbHomeHolder.getCachedInitialContext();
	}

	public InitialContext getCachedInitialContext() {
		if (initialContext == null) {
			this.initialContext = this.initInitialContext();
			return initialContext;
		} else
			return initialContext;
	}

	/**
	 * Unsynchronized fast path for names already cached; a miss goes through the synchronized
	 * store.
	 */
	private Object getCachedHome(String jndiName) throws NamingException {

		if (homeCache.containsKey(jndiName)) {
			return homeCache.get(jndiName);
		} else {
			return storeEJBHome(jndiName);
		}

	}

	/**
	 * Checks the cache again under the lock so threads that missed together perform only one
	 * lookup per name.
	 */
	private synchronized Object storeEJBHome(String jndiName) throws NamingException {

		if (homeCache.containsKey(jndiName))
			return homeCache.get(jndiName);

		if (initialContext == null)
			initialContext = initInitialContext();

		Object ejbHome = initialContext.lookup(jndiName);

		homeCache.put(jndiName, ejbHome);

		return ejbHome;

	}

	/**
	 * Returns null when the bundle cannot be loaded or the default context cannot be created.
	 */
	private InitialContext initInitialContext() {

		try {
			javax.naming.InitialContext ret = null;
			ResourceBundle prb = PropertyResourceBundle.getBundle("jndi");
			java.util.Hashtable env = null;

			// getString throws MissingResourceException for an absent key, so a bundle missing any
			// one of the three keys yields a default InitialContext with no environment.
			try {

				env = new java.util.Hashtable();

				String providerUrl = prb.getString("java.naming.provider.url");
				System.err.println(providerUrl);
				if (providerUrl != null) {
					env.put(javax.naming.Context.PROVIDER_URL, providerUrl);
				}

				String initial = prb.getString("java.naming.factory.initial");
				System.err.println(initial);

				if (initial != null) {
					env.put(javax.naming.Context.INITIAL_CONTEXT_FACTORY, initial);
				}

				String pkgs = prb.getString("java.naming.factory.url.pkgs");
				System.err.println(pkgs);

				if (pkgs != null) {
					env.put(javax.naming.Context.URL_PKG_PREFIXES, pkgs);
				}

				ret = new InitialContext(env);

			} catch (Exception e) {
				ret = new InitialContext();
			}

			return ret;

		} catch (Exception e) {
			return null;
		}
	}
}
