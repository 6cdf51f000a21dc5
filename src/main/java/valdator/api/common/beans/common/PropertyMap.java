/*
 * A String-keyed map of Property values that is itself a Property, backed by a HashMap or by a map
 * the caller supplies. The put overloads wrap values the same way PropertyArray's adders do. The
 * get and remove families look up or take out a key and ask the stored Property for a typed view.
 * They return null, or the given default, when the key is absent, maps to null, or the view is
 * null. The remove variants drop the entry even when the value cannot be converted.
 * toSerializableMap turns the whole tree into plain Java objects.
 */
package valdator.api.common.beans.common;

import valdator.api.common.beans.adapters.PropertyDeserializer;
import valdator.api.common.beans.adapters.PropertyMapAdapter;
import valdator.commons.string.SerializableMap;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name = "PropertyMap")
@XmlType(name = "PropertyMap")
public class PropertyMap extends Property {

	private static final long serialVersionUID = 1L;

	/**
	 * XML binding of this map goes through PropertyMapAdapter.
	 */
	@XmlJavaTypeAdapter(PropertyMapAdapter.class)
	private final Map<String, Property> properties;

	public PropertyMap() {
		properties = new HashMap<String, Property>();
	}

	public PropertyMap(final Map<String, Property> properties) {
		// The caller's map is used directly, so later changes on either side are shared.
		this.properties = properties;
	}

	public static PropertyMap fromString(final String toParse) {
		try {
			// A non-map parse result is wrapped under the empty key. Any exception is printed and
			// null is returned.
			return PropertyDeserializer.deserializeProperty(toParse).getMap();
		} catch (final Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void putObject(final String key, final Object value) {
		// A Property value is stored as the same instance; a null value stores the key with a null
		// value, so containsKey then reports true.
		properties.put(key, Property.valueOf(value));
	}

	public void put(final String key, final Object value) {
		properties.put(key, Property.valueOf(value));
	}

	public void put(final String key, final long value) {
		properties.put(key, new PropertyLong(value));
	}

	public void put(final String key, final Long value) {
		properties.put(key, new PropertyLong(value));
	}

	public void put(final String key, final Double value) {
		properties.put(key, new PropertyDouble(value));
	}

	public void put(final String key, final Boolean value) {
		properties.put(key, new PropertyBoolean(value));
	}

	public void put(final String key, final String value) {
		properties.put(key, new PropertyString(value));
	}

	public void put(final String key, final String[] value) {
		// Each string becomes a PropertyString inside a new PropertyArray.
		properties.put(key, new PropertyArray(value));
	}

	public void putAll(final PropertyMap other) {
		// Entries from the other map replace any equal keys here. The Property objects are shared,
		// not copied.
		properties.putAll(other.getProperties());
	}

	public Property remove(final String key) {
		return properties.remove(key);
	}

	public Object removeObject(final String key) {
		// Removes the entry and converts it back to a plain Java value with unwrap.
		return Property.unwrap(properties.remove(key));
	}

	public Property get(final String key) {
		return properties.get(key);
	}

	public Object getObject(final String key) {
		return Property.unwrap(properties.get(key));
	}

	public Long getLong(final String key) {
		final Property property = properties.get(key);
		// An absent key and a key mapped to null both give null.
		return property != null ? property.getLong() : null;
	}

	public long getLong(final String key, final long defaultValue) {
		final Property property = properties.get(key);
		final Long value = property != null ? property.getLong() : null;
		// The default applies when the stored value has no Long view, e.g. a PropertyBoolean. A
		// PropertyDouble 2.9 gives 2, not the default.
		return value != null ? value : defaultValue;
	}

	public Double getDouble(final String key) {
		final Property property = properties.get(key);
		return property != null ? property.getDouble() : null;
	}

	public double getDouble(final String key, final double defaultValue) {
		final Property property = properties.get(key);
		final Double value = property != null ? property.getDouble() : null;
		// A PropertyLong 7 gives 7.0; a PropertyBoolean falls back to the default.
		return value != null ? value : defaultValue;
	}

	public Boolean getBoolean(final String key) {
		final Property property = properties.get(key);
		return property != null ? property.getBoolean() : null;
	}

	public boolean getBoolean(final String key, final boolean defaultValue) {
		final Property property = properties.get(key);
		final Boolean value = property != null ? property.getBoolean() : null;
		return value != null ? value : defaultValue;
	}

	public String getString(final String key) {
		final Property property = properties.get(key);
		return property != null ? property.getString() : null;
	}

	public String getString(final String key, final String defaultValue) {
		final Property property = properties.get(key);
		final String value = property != null ? property.getString() : null;
		return value != null ? value : defaultValue;
	}

	public Date getDate(final String key, final Date defaultValue) {
		final Property property = properties.get(key);
		// An unparseable stored string throws ApiInvalidParameterException from getDate instead of
		// falling back to the default.
		final Date value = property != null ? property.getDate() : null;
		return value != null ? value : defaultValue;
	}

	public Date getDateTime(final String key, final Date defaultValue) {
		final Property property = properties.get(key);
		final Date value = property != null ? property.getDateTime() : null;
		return value != null ? value : defaultValue;
	}

	public PropertyMap getMap(final String key) {
		final Property property = properties.get(key);
		// A leaf is returned wrapped under the empty key; a stored map is returned itself.
		return property != null ? property.getMap() : null;
	}

	public PropertyArray getArray(final String key) {
		final Property property = properties.get(key);
		return property != null ? property.getArray() : null;
	}

	public Long removeLong(final String key) {
		// The entry is removed before conversion, so a value with no Long view is still gone after
		// this returns null.
		final Property property = properties.remove(key);
		return property != null ? property.getLong() : null;
	}

	public long removeLong(final String key, final long defaultValue) {
		final Property property = properties.remove(key);
		final Long value = property != null ? property.getLong() : null;
		return value != null ? value : defaultValue;
	}

	public Double removeDouble(final String key) {
		final Property property = properties.remove(key);
		return property != null ? property.getDouble() : null;
	}

	public double removeDouble(final String key, final double defaultValue) {
		final Property property = properties.remove(key);
		final Double value = property != null ? property.getDouble() : null;
		return value != null ? value : defaultValue;
	}

	public Boolean removeBoolean(final String key) {
		final Property property = properties.remove(key);
		return property != null ? property.getBoolean() : null;
	}

	public boolean removeBoolean(final String key, final boolean defaultValue) {
		final Property property = properties.remove(key);
		final Boolean value = property != null ? property.getBoolean() : null;
		return value != null ? value : defaultValue;
	}

	public String removeString(final String key) {
		final Property property = properties.remove(key);
		return property != null ? property.getString() : null;
	}

	public String removeString(final String key, final String defaultValue) {
		final Property property = properties.remove(key);
		final String value = property != null ? property.getString() : null;
		return value != null ? value : defaultValue;
	}

	public Date removeDate(final String key, final Date defaultValue) {
		final Property property = properties.remove(key);
		// The entry is already removed when parsing runs, so an ApiInvalidParameterException still
		// leaves the key gone.
		final Date value = property != null ? property.getDate() : null;
		return value != null ? value : defaultValue;
	}

	public Date removeDateTime(final String key, final Date defaultValue) {
		final Property property = properties.remove(key);
		final Date value = property != null ? property.getDateTime() : null;
		return value != null ? value : defaultValue;
	}

	public PropertyMap removeMap(final String key) {
		final Property property = properties.remove(key);
		return property != null ? property.getMap() : null;
	}

	public PropertyArray removeArray(final String key) {
		final Property property = properties.remove(key);
		return property != null ? property.getArray() : null;
	}

	@Override
	public PropertyMap getMap() {
		return this;
	}

	public Map<String, Property> getProperties() {
		return properties;
	}

	public int size() {
return properties.size();
	}

	public boolean isEmpty() {
return properties.isEmpty();
	}

	public boolean containsKey(final Object key) {
return properties.containsKey(key);
	}

	public boolean containsValue(final Object value) {
return properties.containsValue(value);
	}

	/**
	 * A call with a Property argument binds here rather than to put(String, Object), stores it as
	 * is and returns the previous value.
	 */
	public Property put(final String key, final Property value) {
		return properties.put(key, value);
	}

	public Property get(final Object key) {
return properties.get(key);
	}

	public Property remove(final Object key) {
return properties.remove(key);
	}

	public Set<Map.Entry<String, Property>> entrySet() {
return properties.entrySet();
	}

	public Set<String> keySet() {
return properties.keySet();
	}

	public Collection<Property> values() {
return properties.values();
	}

	public void putAll(final Map<? extends String, ? extends Property> m) {
properties.putAll(m);
	}

	public void clear() {
properties.clear();
	}

	public static SerializableMap toSerializableMap(final PropertyMap pmap) {
		// A null map gives an empty SerializableMap. Otherwise the tree is unwrapped into plain
		// Lists, Maps and leaf values first.
		if (pmap == null) {
			return new SerializableMap();
		} else {
			return new SerializableMap(unwrap(pmap));
		}
	}
}
