/*
 * An ordered list of Property values that is itself a Property, forwarding List-style operations
 * to an internal list. Object-typed adders go through Property.valueOf, while the typed overloads
 * wrap their value directly in the matching leaf. The list passed to the List constructor is used
 * as is, and getProperties, subList and the iterators expose that live list, so changes made
 * through any of them are shared. The XML annotations name the six element types allowed inside
 * the properties wrapper.
 */
package valdator.api.common.beans.common;

import valdator.api.common.beans.adapters.PropertyDeserializer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name = "PropertyArray")
@XmlType(name = "PropertyArray")
public class PropertyArray extends Property implements Iterable<Property> {

	private static final long serialVersionUID = 1L;

	/**
	 * Each element is written as its own element named by its type, inside a properties wrapper
	 * element.
	 */
	@XmlElementWrapper(name = "properties")
	@XmlElementRefs({
			@XmlElementRef(name = "PropertyLong", type = PropertyLong.class),
			@XmlElementRef(name = "PropertyDouble", type = PropertyDouble.class),
			@XmlElementRef(name = "PropertyBoolean", type = PropertyBoolean.class),
			@XmlElementRef(name = "PropertyString", type = PropertyString.class),
			@XmlElementRef(name = "PropertyArray", type = PropertyArray.class),
			@XmlElementRef(name = "PropertyMap", type = PropertyMap.class)})

	private final List<Property> properties;

	public PropertyArray() {
		properties = new ArrayList<Property>();
	}

	/**
	 * Any non-array parse result is wrapped as a one-element array by getArray. Any exception is
	 * printed and null is returned.
	 */
	public static PropertyArray fromString(final String toParse) {
		try {
			return PropertyDeserializer.deserializeProperty(toParse).getArray();
		} catch (final Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public PropertyArray(final int initialCapacity) {
		properties = new ArrayList<Property>(initialCapacity);
	}

	public PropertyArray(final List<Property> properties) {
		// The caller's list is stored by reference, not copied.
		this.properties = properties;
	}

	/**
	 * The varargs are copied into a fresh ArrayList; with no arguments the array starts empty.
	 */
	public PropertyArray(final Property... properties) {
		this();
		this.properties.addAll(Arrays.asList(properties));
	}

	@Deprecated
	public PropertyArray(final Object[] value) {
		this(value.length);
		for (final Object obj : value) {
			// Each element goes through valueOf, so nested lists and maps are converted
			// recursively.
			properties.add(Property.valueOf(obj));
		}
	}

	public PropertyArray(final String[] value) {
		this(value.length);
		for (final String str : value) {
			// A null string becomes a PropertyString holding null, not a null element.
			properties.add(new PropertyString(str));
		}
	}

	public List<Property> getProperties() {
		return properties;
	}

	public PropertyMap getMap(final int index) {
		// Takes the element's map view: a leaf at that index comes back wrapped under the empty
		// key, and an out-of-range index throws from the list.
		return properties.get(index).getMap();
	}

	public PropertyArray getArray(final int index) {
		return properties.get(index).getArray();
	}

	public void addObject(final Object value) {
		// valueOf returns a Property, so this call binds to add(Property) and does not recurse; a
		// null value adds a null element.
		add(Property.valueOf(value));
	}

	public void add(final Object value) {
		add(Property.valueOf(value));
	}

	public void add(final long value) {
		properties.add(new PropertyLong(value));
	}

	public void add(final Long value) {
		// A null Long adds a PropertyLong holding null.
		properties.add(new PropertyLong(value));
	}

	public void add(final Double value) {
		properties.add(new PropertyDouble(value));
	}

	public void add(final Boolean value) {
		properties.add(new PropertyBoolean(value));
	}

	public void add(final String value) {
		properties.add(new PropertyString(value));
	}

	@Override
	public PropertyArray getArray() {
		// Returning itself keeps getArray from nesting an array inside another one.
		return this;
	}

	public int size() {
return properties.size();
	}

	public boolean isEmpty() {
return properties.isEmpty();
	}

	public boolean contains(final Object o) {
return properties.contains(o);
	}

	@Override
	public Iterator<Property> iterator() {
return properties.iterator();
	}

	public Object[] toArray() {
return properties.toArray();
	}

	public <T> T[] toArray(final T[] a) {
return properties.toArray(a);
	}

	public boolean remove(final Object o) {
return properties.remove(o);
	}

	public boolean containsAll(final Collection<?> c) {
return properties.containsAll(c);
	}

	public boolean addAll(final Collection<? extends Property> c) {
return properties.addAll(c);
	}

	public boolean addAll(final int index, final Collection<? extends Property> c) {
return properties.addAll(index, c);
	}

	public boolean removeAll(final Collection<?> c) {
return properties.removeAll(c);
	}

	public boolean retainAll(final Collection<?> c) {
return properties.retainAll(c);
	}

	public void clear() {
properties.clear();
	}

	public Property get(final int index) {
return properties.get(index);
	}

	public boolean add(final Property value) {
// Appends the element as given, including null.
return properties.add(value);
	}

	public Property set(final int index, final Property element) {
return properties.set(index, element);
	}

	public void add(final int index, final Property element) {
properties.add(index, element);
	}

	public Property remove(final int index) {
return properties.remove(index);
	}

	public int indexOf(final Object o) {
return properties.indexOf(o);
	}

	public int lastIndexOf(final Object o) {
return properties.lastIndexOf(o);
	}

	public ListIterator<Property> listIterator() {
return properties.listIterator();
	}

	public ListIterator<Property> listIterator(final int index) {
return properties.listIterator(index);
	}

	public List<Property> subList(final int fromIndex, final int toIndex) {
// Returns a view backed by the live list, so changes through it affect this array.
return properties.subList(fromIndex, toIndex);
}
}
