/*
 * A property bean that also holds child property beans, stored in a Hashtable keyed by each
 * child's name. Children are read back either all at once or by a single name, and both reads
 * return arrays or null, never an empty array.
 */
package valdator.roi.metadb.beans;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;

import java.util.Enumeration;
import java.util.Hashtable;

public class MetaDbPropertyBundleBean extends MetaDbPropertyBean {
	
	/**
	 * Keyed by getName(), so a second child with the same name replaces the first; a null name
	 * makes Hashtable throw NullPointerException.
	 */
	private Hashtable rightobjects = new Hashtable();

	public MetaDbPropertyBundleBean() {
	}

	public void addRightObject(MetaDbPropertyBean rightObject) throws Exception {
		this.rightobjects.put(rightObject.getName(), rightObject );
	}
	
	/**
	 * A null name selects all children; any other value looks up at most one child.
	 */
	public MetaDbPropertyBean[] getRightObjects(String name) {
		if (name == null) {
			return this.getRightObjects();
		} else {
			return this.getRightObjectByName(name);
		}
	}

	/**
	 * Returns null rather than an empty array when there are no children; the array order follows
	 * Hashtable key enumeration, which is not insertion order.
	 */
	public MetaDbPropertyBean[] getRightObjects() {
		MetaDbPropertyBean allRightObjects[] = null;
		int len = rightobjects.size();
		if (len > 0) {
			allRightObjects = new MetaDbPropertyBean[len];
			Enumeration enum1 = rightobjects.keys();
			int i = 0;
			while ( enum1.hasMoreElements() ) {
				// nextElement() holt Inhalt von Hashtable als Schlüssel
				String key = (String) enum1.nextElement();
				MetaDbPropertyBean prop = (MetaDbPropertyBean) rightobjects.get(key);
				allRightObjects[i] = prop;
				i++;
			}
		}
		return allRightObjects;
	}

	/**
	 * Returns a one-element array when the name is present, otherwise null.
	 */
	public MetaDbPropertyBean[] getRightObjectByName(String name) {
		MetaDbPropertyBean rightObject[] = null;
		if (rightobjects.containsKey(name)) {
			rightObject = new MetaDbPropertyBean[1];
			rightObject[0] = (MetaDbPropertyBean) rightobjects.get(name);
		}
		return rightObject;
	}

	@Override
	public void fillBeanFromGlobalObject( GlobalObjectClientBean gocb ) throws Exception {
		super.fillBeanFromGlobalObject(gocb);
	}

}
