package valdator.agceptit.metadb.client.common;

import java.util.Hashtable;

/**
 * Stands in for the maker's MetaDb client library (valdator.agceptit.metadb.client.common.MetaDbEnvironment):
 * the named parameters of one MetaDb connection (for example userName, passWord, or the accessor's own
 * session), handed to the accessor on every call.
 */
public class MetaDbEnvironment {

	private Hashtable parameters = new Hashtable();

	public Object getParameter(String name) {
		return parameters.get(name);
	}

	/**
	 * A null value removes the parameter.
	 */
	public void setParameter(String name, Object value) {
		if (value == null) {
			parameters.remove(name);
		}
		else {
			parameters.put(name, value);
		}
	}
}
