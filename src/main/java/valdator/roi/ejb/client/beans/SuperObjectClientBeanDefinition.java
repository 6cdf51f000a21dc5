/*
 * Holds one object's attribute values and system options on the client, grouping each attribute
 * under the class that defines it. Each attribute method first asks the SessionController which
 * class id owns the name, starting from this object's classId, and then works on that class's
 * inner Hashtable inside attributes. Array edits are not applied to values here; they are queued
 * as bean records in Vectors under reserved marker keys in the same inner tables. A second table
 * keeps pre-update values, and the Suppressed helper removes chosen attributes and options for a
 * scope and restores them on close.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeAddArrayBean;
import valdator.roi.ejb.common.AttributeInsertArrayAtBean;
import valdator.roi.ejb.common.AttributeRemoveArrayAtBean;
import valdator.roi.ejb.common.AttributeRemoveArrayBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.AttributeValueArray;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class SuperObjectClientBeanDefinition implements Serializable
{

	/**
	 * Two levels: owning class id (Long) maps to a Hashtable of attribute name to AttributeValue,
	 * which may also hold marker keys mapping to Vectors of queued array edits.
	 */
	private Hashtable attributes = new Hashtable();

	private Long id = null;

	private Long classId = null;

	/**
	 * Keyed by option name; setSystemOption never stores a null value, it removes the key instead.
	 */
	private Hashtable systemOptions = new Hashtable();

	private Hashtable addArrayElementHash = new Hashtable();

	/**
	 * Same two-level layout as attributes, holding values recorded through
	 * setAttributeBeforUpdate; setAttribute never touches it.
	 */
	protected Hashtable attributesBeforUpdate = new Hashtable();

	/**
	 * Reserved inner-table key whose entry is a Vector of AttributeAddArrayBean records, not an
	 * AttributeValue.
	 */
	public static final String KEY_ADDARRAYELEMET = "@addArrayElement@";

	/**
	 * Reserved inner-table key whose entry is a Vector of AttributeInsertArrayAtBean records.
	 */
	public static final String KEY_INSERTARRAYELEMETAT = "@insertArrayElementAt@";

	/**
	 * Reserved inner-table key whose entry is a Vector of AttributeRemoveArrayAtBean records.
	 */
	public static final String KEY_REMOVEARRAYELEMETAT = "@removeArrayElementAt@";

	/**
	 * Reserved inner-table key whose entry is a Vector of AttributeRemoveArrayBean records.
	 */
	public static final String KEY_REMOVEARRAYELEMET = "@removeArrayElement@";

	protected SessionController sessionController = null;

	public SuperObjectClientBeanDefinition(SessionController sessionController, Long classId) throws Exception
	{
		this.sessionController = sessionController;
		this.classId = classId;
		// Goes through setAttribute, which resolves the owning class through sessionController, so
		// both fields must be assigned before this call.
		this.setAttribute(SuperObjectClientBean.CLASSID_ATTRIBUTE, AttributeValue.newAttributeValueObject(classId));
	}

	/**
	 * The noClassId flag is never read; picking this overload is what skips storing
	 * CLASSID_ATTRIBUTE.
	 */
	public SuperObjectClientBeanDefinition(SessionController sessionController, Long classId, boolean noClassId) throws Exception
	{
		this.sessionController = sessionController;
		this.classId = classId;
	}

	public SuperObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		this.sessionController = sessionController;
		// The class id is looked up by name, so the class object must exist before construction.
		ClassObjectClientBean co = sessionController.getClassObject(className);
		this.classId = co.getId();
		this.setAttribute(SuperObjectClientBean.CLASSID_ATTRIBUTE, AttributeValue.newAttributeValueObject(classId));
	}

	/**
	 * Only turns type code 4 into code 5 (int) or 8 (long), truncating toward zero: a double 3.9
	 * becomes 3 and -3.9 becomes -3; every other pair returns the value unchanged.
	 */
	private AttributeValue convertValue(int typeShould, int typeIs, AttributeValue value) throws Exception
	{
		AttributeValue vRet = value;
		if (typeIs == 4 && typeShould == 5)
		{
			return AttributeValue.newAttributeValueObject(new Double(value.getDouble()).intValue());
		}
		else if (typeIs == 4 && typeShould == 8)
		{
			return AttributeValue.newAttributeValueObject(new Double(value.getDouble()).longValue());
		}
		return vRet;
	}

	public void setAttribute(String attribute, AttributeValue value) throws Exception
	{
		Long classIdTmp = sessionController.findClassIdByAttribute(attribute, this.classId);
		ClassObjectClientBean co = sessionController.getClassObject(classIdTmp);
		Hashtable effAttributes = co.getEffectiveAttributes();
		if (value != null && effAttributes != null)
		{
			// The definition is looked up by the upper-cased name, but the value below is stored
			// under the name exactly as given.
			AttributeObjectClientBean attrObj = (AttributeObjectClientBean) effAttributes.get(attribute.toUpperCase());
			// Array values and attributes without a definition are stored with their own type.
			if (attrObj != null && attrObj.getDataTypeInt() != value.getDataTypeInt() && !(value instanceof AttributeValueArray))
			{
				// convert the value to the attribute's data type where possible
				value = convertValue(attrObj.getDataTypeInt(), value.getDataTypeInt(), value);
			}
		}
		if (!this.attributes.containsKey(classIdTmp))
		{
			this.attributes.put(classIdTmp, new Hashtable());
		}
		Hashtable subHash = (Hashtable) this.attributes.get(classIdTmp);
		// update value
		if (subHash.containsKey(attribute))
		{
			subHash.remove(attribute);
		}
		// A null value leaves the name absent, so setAttribute(name, null) works as a removal.
		if (value != null)
		{
			subHash.put(attribute, value);
		}
	}

	/**
	 * Creates an empty inner table even when nothing is removed; hasAttributes still reports false
	 * for it because it checks sizes.
	 */
	public void removeAttribute(String attribute) throws Exception
	{
		Long classIdTmp = sessionController.findClassIdByAttribute(attribute, this.classId);
		if (!this.attributes.containsKey(classIdTmp))
		{
			this.attributes.put(classIdTmp, new Hashtable());
		}
		Hashtable subHash = (Hashtable) this.attributes.get(classIdTmp);
		// update value
		if (subHash.containsKey(attribute))
		{
			subHash.remove(attribute);
		}
	}

	/**
	 * Same storage steps as setAttribute, on attributesBeforUpdate and with no type conversion.
	 */
	public void setAttributeBeforUpdate(String attribute, AttributeValue value) throws Exception
	{
		Long classIdTmp = sessionController.findClassIdByAttribute(attribute, this.classId);
		if (!this.attributesBeforUpdate.containsKey(classIdTmp))
		{
			this.attributesBeforUpdate.put(classIdTmp, new Hashtable());
		}
		Hashtable subHash = (Hashtable) this.attributesBeforUpdate.get(classIdTmp);
		if (subHash.containsKey(attribute))
		{
			subHash.remove(attribute);
		}
		if (value != null)
		{
			subHash.put(attribute, value);
		}
	}

	/**
	 * Adds for every attribute owned by the same class share one Vector in call order; each bean
	 * carries its attribute name. A null value still creates the Vector, which makes hasAttributes
	 * return true.
	 */
	public void addArrayElement(String attribute, AttributeValue value) throws Exception
	{
		Long classIdTmp = sessionController.findClassIdByAttribute(attribute, this.classId);
		if (!this.attributes.containsKey(classIdTmp))
		{
			this.attributes.put(classIdTmp, new Hashtable());
		}
		Hashtable subHash = (Hashtable) this.attributes.get(classIdTmp);
		// create the vector for this key if missing, then add to it
		String key = KEY_ADDARRAYELEMET;
		if (!subHash.containsKey(KEY_ADDARRAYELEMET))
		{
			subHash.put(key, new Vector());
		}
		Vector v = (Vector) subHash.get(KEY_ADDARRAYELEMET);
		if (value != null)
		{
			AttributeAddArrayBean attributeAddArrayBean = new AttributeAddArrayBean();
			attributeAddArrayBean.setAttributeName(attribute);
			attributeAddArrayBean.setAttributeValue(value);
			v.addElement(attributeAddArrayBean);
		}
	}

	/**
	 * pos is recorded as given, with no range check; the queued bean is only stored here.
	 */
	public void insertArrayElementAt(String attribute, AttributeValue value, long pos) throws Exception
	{
		Long classIdTmp = sessionController.findClassIdByAttribute(attribute, this.classId);
		if (!this.attributes.containsKey(classIdTmp))
		{
			this.attributes.put(classIdTmp, new Hashtable());
		}
		Hashtable subHash = (Hashtable) this.attributes.get(classIdTmp);
		// create the vector for this key if missing, then add to it
		String key = KEY_INSERTARRAYELEMETAT;
		if (!subHash.containsKey(KEY_INSERTARRAYELEMETAT))
		{
			subHash.put(key, new Vector());
		}
		Vector v = (Vector) subHash.get(KEY_INSERTARRAYELEMETAT);
		if (value != null)
		{
			AttributeInsertArrayAtBean attributeInsertArrayAtBean = new AttributeInsertArrayAtBean();
			attributeInsertArrayAtBean.setAttributeName(attribute);
			attributeInsertArrayAtBean.setAttributeValue(value);
			attributeInsertArrayAtBean.setAttributePos(pos);
			v.addElement(attributeInsertArrayAtBean);
		}
	}

	/**
	 * Always queues a record, since no value is involved.
	 */
	public void removeArrayElementAt(String attribute, long pos) throws Exception
	{
		Long classIdTmp = sessionController.findClassIdByAttribute(attribute, this.classId);
		if (!this.attributes.containsKey(classIdTmp))
		{
			this.attributes.put(classIdTmp, new Hashtable());
		}
		Hashtable subHash = (Hashtable) this.attributes.get(classIdTmp);
		// create the vector for this key if missing, then add to it
		String key = KEY_REMOVEARRAYELEMETAT;
		if (!subHash.containsKey(KEY_REMOVEARRAYELEMETAT))
		{
			subHash.put(key, new Vector());
		}
		Vector v = (Vector) subHash.get(KEY_REMOVEARRAYELEMETAT);
		AttributeRemoveArrayAtBean attributeRemoveArrayAtBean = new AttributeRemoveArrayAtBean();
		attributeRemoveArrayAtBean.setAttributeName(attribute);
		attributeRemoveArrayAtBean.setAttributePos(pos);
		v.addElement(attributeRemoveArrayAtBean);
	}

	/**
	 * Unlike the add and insert methods, a record is queued even when value is null.
	 */
	public void removeArrayElement(String attribute, AttributeValue value) throws Exception
	{
		Long classIdTmp = sessionController.findClassIdByAttribute(attribute, this.classId);
		if (!this.attributes.containsKey(classIdTmp))
		{
			this.attributes.put(classIdTmp, new Hashtable());
		}
		Hashtable subHash = (Hashtable) this.attributes.get(classIdTmp);
		// create the vector for this key if missing, then add to it
		String key = KEY_REMOVEARRAYELEMET;
		if (!subHash.containsKey(KEY_REMOVEARRAYELEMET))
		{
			subHash.put(key, new Vector());
		}
		Vector v = (Vector) subHash.get(KEY_REMOVEARRAYELEMET);
		AttributeRemoveArrayBean attributeRemoveArrayBean = new AttributeRemoveArrayBean();
		attributeRemoveArrayBean.setAttributeName(attribute);
		attributeRemoveArrayBean.setAttributeValue(value);
		v.addElement(attributeRemoveArrayBean);
	}

	public AttributeValue getAttribute(String attribute) throws Exception
	{
		Long classIdTmp = sessionController.findClassIdByAttribute(attribute, this.classId);
		// Returns null when the owning class cannot be resolved or has no inner table yet.
		if (classIdTmp != null && this.attributes.containsKey(classIdTmp))
		{
			Hashtable subHash = (Hashtable) this.attributes.get(classIdTmp);
			return (AttributeValue) subHash.get(attribute);
		}
		else
		{
			return null;
		}
	}

	/**
	 * True when any inner table is non-empty, counting tables that hold only queued array edits;
	 * for example, after only removeAttribute calls the tables exist but are empty, giving false.
	 */
	public boolean hasAttributes() throws Exception
	{
		boolean b = false;
		try
		{
			Enumeration enumH = this.attributes.elements();
			while (enumH.hasMoreElements())
			{
				Hashtable h = (Hashtable) enumH.nextElement();
				if (h.size() > 0)
				{
					b = true;
					break;
				}
			}
		}
		catch (Exception e)
		{
			// exception? -> return true
			b = true;
		}
		return b;
	}

	public AttributeValue getAttributeBeforUpdate(String attribute) throws Exception
	{
		Long classIdTmp = sessionController.findClassIdByAttribute(attribute, this.classId);
		// A null owning class returns null before any table lookup.
		if (classIdTmp == null)
		{
			return null;
		}
		else
		{
			if (this.attributesBeforUpdate.containsKey(classIdTmp))
			{
				Hashtable subHash = (Hashtable) this.attributesBeforUpdate.get(classIdTmp);
				return (AttributeValue) subHash.get(attribute);
			}
			else
			{
				return null;
			}
		}
	}

	public void setId(Long id) throws Exception
	{
		this.id = id;
	}

	public Long getId() throws Exception
	{
		return this.id;
	}

	public void setClassId(Long classId) throws Exception
	{
		this.classId = classId;
	}

	public Long getClassId() throws Exception
	{
		return this.classId;
	}

	/**
	 * Returns the live table, so changes made by the caller affect this object directly.
	 */
	public Hashtable getAttributes() throws Exception
	{
		return this.attributes;
	}

	/**
	 * The supplied table must follow the two-level layout, since the other methods cast its values
	 * to Hashtable.
	 */
	public void setAttributes(Hashtable attr) throws Exception
	{
		this.attributes = attr;
	}

	public void setSessionController(SessionController sessionController)
	{
		this.sessionController = sessionController;
	}

	public void setSystemOption(String optionName, Object value)
	{
		if (this.systemOptions.containsKey(optionName))
		{
			// if option is already set, it has to be removed first!
			this.systemOptions.remove(optionName);
		}
		// A null value leaves the option removed.
		if (value != null)
		{
			this.systemOptions.put(optionName, value);
		}
	}

	public Object getSystemOption(String optionName)
	{
		return this.systemOptions.get(optionName);
	}

	/**
	 * Live table, not a copy.
	 */
	public Hashtable getAllSystemOption()
	{
		return this.systemOptions;
	}

	public void setAllSystemOption(Hashtable allSystemOptions)
	{
		this.systemOptions = allSystemOptions;
	}

	/**
	 * Merges option by option: with existing {A=1} and incoming {A=2,B=3}, false gives {A=1,B=3}
	 * and true gives {A=2,B=3}.
	 */
	public void addAllSystemOption(Hashtable allSystemOptions, boolean overwriteExisting)
	{
		Enumeration enu = allSystemOptions.keys();
		while (enu.hasMoreElements())
		{
			Object key = enu.nextElement();
			Object value = allSystemOptions.get(key);
			boolean set = true;
			// exists key?
			if (systemOptions.containsKey(key))
			{
				if (overwriteExisting)
				{
					systemOptions.remove(key);
				}
				else
				{
					set = false;
				}
			}
			if (set)
			{
				systemOptions.put(key, value);
			}
		}
	}

	public String getClassName() throws Exception
	{
		// Uses the current classId, so a later setClassId changes the name returned.
		ClassObjectClientBean co = this.sessionController.getClassObject(this.classId);
		String classname = co.getName();
		return classname;
	}

	/**
	 * Scope that takes chosen attributes and options out of this object and puts them back on
	 * close, then closes an optional parent so scopes can be chained. Names that were absent are
	 * saved as null, and the set methods treat null as removal, so they stay absent after close.
	 */
	protected class Suppressed implements AutoCloseable
	{
		private final AutoCloseable parent;

		private final Map<String, AttributeValue> suppressedAttributes = new HashMap<String, AttributeValue>();

		private final Map<String, Object> suppressedOptions = new HashMap<String, Object>();

		public Suppressed(AutoCloseable parent, String[] attributes, String[] options) throws Exception
		{
			this.parent = parent;
			if (attributes != null)
			{
				for (String attribute : attributes)
				{
					// The value is saved before removal; getAttribute returns null when nothing
					// was stored.
					suppressedAttributes.put(attribute, getAttribute(attribute));
					removeAttribute(attribute);
				}
			}
			if (options != null)
			{
				for (String option : options)
				{
					// Hashtable.remove returns the previous value, or null when the option was not
					// set.
					suppressedOptions.put(option, systemOptions.remove(option));
				}
			}
		}

		@Override
		public void close() throws Exception
		{
			// Options are restored before attributes.
			for (Map.Entry<String, Object> entry : suppressedOptions.entrySet())
			{
				setSystemOption(entry.getKey(), entry.getValue());
			}
			for (Map.Entry<String, AttributeValue> entry : suppressedAttributes.entrySet())
			{
				setAttribute(entry.getKey(), entry.getValue());
			}
			// The parent is closed last, so this scope is undone before the one it wraps.
			if (parent != null)
			{
				parent.close();
			}
		}
	}

	/**
	 * This version ignores id and returns a scope with nothing to suppress and no parent, so
	 * closing it has no effect.
	 */
	public AutoCloseable prepareUpdate(Long id) throws Exception
	{
		return new Suppressed(null, null, null);
	}

}
