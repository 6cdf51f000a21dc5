package valdator.agceptit.metadb.client.common;

import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import valdator.agceptit.metadb.client.beans.GetPropertyBean;
import valdator.agceptit.metadb.client.beans.ListPropertyBean;
import valdator.agceptit.metadb.client.beans.PropertyBundleBean;
import valdator.agceptit.metadb.client.beans.PropertyElementBean;
import valdator.agceptit.metadb.client.beans.PropertyEntryBean;
import valdator.agceptit.metadb.client.beans.PropertyIdentifierBean;
import valdator.agceptit.metadb.client.interfaces.MetaDbAccessorInterface;

/**
 * Stands in for the maker's MetaDb client library (valdator.agceptit.metadb.client.common.MetaDb): the
 * client facade over the MetaDb, a tree of bundles and entries addressed by keys such as
 * "MAIN_MODULE_MANAGEMENT/workers/Indexer/Class". It holds no data: every call is answered by the accessor
 * (MetaDbAccessorInterface) named by AccessorClass in the settings bundle
 * valdator.agceptit.metadb.client.settings.MetaDb, with the environment of this instance.
 */
public class MetaDb {

	private static final String SETTINGS = "valdator.agceptit.metadb.client.settings.MetaDb";

	private static Class accessorClass = null;

	private MetaDbAccessorInterface accessor;
	private MetaDbEnvironment mdbEnv;

	private MetaDb(MetaDbAccessorInterface accessor, MetaDbEnvironment mdbEnv) {
		this.accessor = accessor;
		this.mdbEnv = mdbEnv;
	}

	/**
	 * Connects the environment through a new accessor; the accessor may store its session in the
	 * environment.
	 */
	public static MetaDb getInstance(MetaDbEnvironment mdbEnv) throws MetaDbException {
		MetaDbAccessorInterface accessor;
		try {
			accessor = (MetaDbAccessorInterface)getAccessorClass().getDeclaredConstructor().newInstance();
		}
		catch (Throwable t) {
			throw new MetaDbException("Could not create the MetaDb accessor", t);
		}
		accessor.connect(mdbEnv);
		return new MetaDb(accessor, mdbEnv);
	}

	private static synchronized Class getAccessorClass() throws Exception {
		if (accessorClass == null) {
			String className = ResourceBundle.getBundle(SETTINGS).getString("AccessorClass").trim();
			// Not initialized here: the accessor's own start-up may read the MetaDb again.
			accessorClass = Class.forName(className, false, MetaDb.class.getClassLoader());
		}
		return accessorClass;
	}

	private static PropertyIdentifierBean identifier(String key) {
		PropertyIdentifierBean identifier = new PropertyIdentifierBean();
		identifier.setPropertyKey(key);
		return identifier;
	}

	/**
	 * The bundle or entry at the key, or null.
	 */
	public PropertyElementBean getProperty(String key) throws MetaDbException {
		return accessor.getElement(identifier(key), mdbEnv);
	}

	/**
	 * The values of the entry at the key, or null if there is no entry.
	 */
	public String[] getSimplePropertyValue(String key) throws MetaDbException {
		GetPropertyBean property = accessor.getProperty(identifier(key), mdbEnv);
		if (property == null || property.getEntry() == null) {
			return null;
		}
		return property.getEntry().getValue();
	}

	/**
	 * The first value of the entry at the key, or null.
	 */
	public String getString(String key) throws MetaDbException {
		String[] values = getSimplePropertyValue(key);
		if (values == null || values.length == 0) {
			return null;
		}
		return values[0];
	}

	public boolean getBoolean(String key, boolean defaultValue) throws MetaDbException {
		String value = getString(key);
		if (value == null || value.trim().length() == 0) {
			return defaultValue;
		}
		return Boolean.valueOf(value.trim()).booleanValue();
	}

	public int getInt(String key, int defaultValue) throws MetaDbException {
		String value = getString(key);
		if (value == null || value.trim().length() == 0) {
			return defaultValue;
		}
		return Integer.parseInt(value.trim());
	}

	/**
	 * The elements of the bundle at the key, or null if there is no such bundle; with depth above 1 the
	 * elements of its bundles follow, down to that many levels.
	 */
	public PropertyElementBean[] listPropertyBundle(PropertyIdentifierBean identifier, int depth) throws MetaDbException {
		ListPropertyBean list = accessor.listPropertyBundle(identifier, mdbEnv);
		if (list == null) {
			return null;
		}
		PropertyElementBean[] elements = list.getElements();
		if (depth <= 1 || elements == null) {
			return elements;
		}
		Vector all = new Vector();
		for (int i = 0; i < elements.length; i++) {
			all.addElement(elements[i]);
			if (elements[i] instanceof PropertyBundleBean) {
				PropertyElementBean[] below = listPropertyBundle(identifier(elements[i].getKey()), depth - 1);
				if (below != null) {
					for (int j = 0; j < below.length; j++) {
						all.addElement(below[j]);
					}
				}
			}
		}
		PropertyElementBean[] result = new PropertyElementBean[all.size()];
		all.copyInto(result);
		return result;
	}

	/**
	 * The names of the bundles (bundles true) or entries directly below the bundle at the key, or null
	 * if there is no such bundle.
	 */
	private String[] listNames(String key, boolean bundles) throws MetaDbException {
		ListPropertyBean list = accessor.listPropertyBundle(identifier(key), mdbEnv);
		if (list == null) {
			return null;
		}
		Vector names = new Vector();
		PropertyElementBean[] elements = list.getElements();
		if (elements != null) {
			for (int i = 0; i < elements.length; i++) {
				if (bundles ? elements[i] instanceof PropertyBundleBean : elements[i] instanceof PropertyEntryBean) {
					names.addElement(elements[i].getName());
				}
			}
		}
		String[] result = new String[names.size()];
		names.copyInto(result);
		return result;
	}

	/**
	 * The names of the bundles below the bundle at the key, or null if there is no such bundle.
	 */
	public String[] listSimplePropertyBundle(String key) throws MetaDbException {
		return listNames(key, true);
	}

	/**
	 * The names of the entries in the bundle at the key, or null if there is no such bundle.
	 */
	public String[] listSimplePropertyEntry(String key) throws MetaDbException {
		return listNames(key, false);
	}

	/**
	 * As listSimplePropertyEntry(key); notCached changes nothing (see getParameterHash).
	 */
	public String[] listSimplePropertyEntry(String key, boolean notCached) throws MetaDbException {
		return listNames(key, false);
	}

	/**
	 * As listSimplePropertyBundle, but empty instead of null.
	 */
	public String[] listBundles(String key) throws MetaDbException {
		String[] names = listNames(key, true);
		return names == null ? new String[0] : names;
	}

	/**
	 * As listSimplePropertyEntry, but empty instead of null.
	 */
	public String[] listEntries(String key) throws MetaDbException {
		String[] names = listNames(key, false);
		return names == null ? new String[0] : names;
	}

	/**
	 * The parameters of the bundle at the key: its entries ParameterNames and ParameterValues paired by
	 * position (a name without a value gets ""). Null if the bundle has no ParameterNames.
	 */
	public Hashtable<String, String> getParameterHash(String key) throws MetaDbException {
		String[] names = getSimplePropertyValue(key + "/ParameterNames");
		if (names == null) {
			return null;
		}
		String[] values = getSimplePropertyValue(key + "/ParameterValues");
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		for (int i = 0; i < names.length; i++) {
			if (names[i] == null || names[i].length() == 0) {
				continue;
			}
			String value = (values != null && i < values.length && values[i] != null) ? values[i] : "";
			parameters.put(names[i], value);
		}
		return parameters;
	}

	/**
	 * As getParameterHash(key). This facade keeps no cache of its own, so every read already goes to
	 * the accessor and notCached changes nothing.
	 */
	public Hashtable<String, String> getParameterHash(String key, boolean notCached) throws MetaDbException {
		return getParameterHash(key);
	}

	/**
	 * The names of the groups of the connected user.
	 */
	public Vector getAllGroupsOfUser() throws MetaDbException {
		return accessor.getAllGroupsOfUser(mdbEnv);
	}
}
