/*
 * Holds a typed value tree of long, double, boolean and string leaves plus arrays and string-keyed
 * maps, and converts between that tree and plain Java objects. valueOf walks an arbitrary object
 * recursively, mapping numbers, booleans, strings, dates, primitive arrays, iterables and maps
 * onto subclasses. It tracks the containers on the current path by identity, so a cycle yields a
 * null element instead of endless recursion. unwrap walks back, turning arrays into Lists and maps
 * into HashMaps. Typed getters return null here, and subclasses override those they can answer;
 * getMap and getArray wrap a lone value in a one-element container.
 */
package valdator.api.common.beans.common;

import valdator.api.common.beans.adapters.PropertyDeserializer;
import valdator.api.common.beans.adapters.PropertySerializer;
import valdator.api.common.exceptions.usage.ApiInvalidParameterException;
import valdator.api.common.utils.DataTypes;
import valdator.api.common.utils.Objects;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.scripting.Converter;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlType;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectWriter;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.mozilla.javascript.Scriptable;

@XmlType(name = "Property")
@JsonSerialize(using = PropertySerializer.class)
@JsonDeserialize(using = PropertyDeserializer.class)
public abstract class Property implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Shared by toString and toPrettyString and configured once in the static block below; because
	 * the class is annotated with PropertySerializer, Jackson writes every subclass through that
	 * serializer.
	 */
	private static final ObjectWriter writer;

	static {
		final ObjectMapper mapper = new ObjectMapper();
		mapper.configure(JsonGenerator.Feature.ESCAPE_NON_ASCII, true);
		writer = mapper.writer();
	}

	/**
	 * The concrete subclass returned depends only on what PropertyDeserializer parses from the
	 * text.
	 */
	public static Property fromString(final String toParse) {
		return PropertyDeserializer.deserializeProperty(toParse);
	}

	/** Reverts {@link #valueOf(Object)}. */
	public static Object unwrap(/* nullable */final Object value) {
		// The container checks must precede the general Property check: containers do not override
		// getObject, so falling through would turn them into null instead of a List or Map.
		if (value instanceof PropertyArray) {
			return unwrap((PropertyArray)value);
		} else if (value instanceof PropertyMap) {
			return unwrap((PropertyMap)value);
		} else if (value instanceof Property) {
			return ((Property)value).getObject();
		} else {
			// Null and any non-Property value pass through unchanged.
			return value;
		}
	}

	/** Reverts {@link #valueOf(Object)}. */
	public static List<Object> unwrap(/* nullable */final PropertyArray value) {
		if (value == null) {
			return null;
		} else {
			// Element order is kept and each element is unwrapped recursively, so a nested
			// PropertyArray becomes a nested List.
			final List<Object> result = new ArrayList<Object>(value.size());
			for (final Property item : value) {
				result.add(unwrap(item));
			}

			return result;
		}
	}

	/** Reverts {@link #valueOf(Object)}. */
	public static Map<String, Object> unwrap(/* nullable */final PropertyMap value) {
		if (value == null) {
			return null;
		} else {
			// Keys are copied as they are and values are unwrapped recursively into a new HashMap.
			final Map<String, Object> result = new HashMap<String, Object>(value.size());
			for (final Map.Entry<String, Property> entry : value.getProperties().entrySet()) {
				result.put(entry.getKey(), unwrap(entry.getValue()));
			}

			return result;
		}
	}

	/**
	 * {@link Date} are returned as formatted {@link String}s using
	 * {@link DataTypes#dateTimeToString(Date)}.
	 * 
	 * @return {@code null} if the given value is {@code null} or cannot be
	 *         inferred
	 */
	public static Property valueOf(/* nullable */final Object value) {
		// An existing Property is returned as the same instance, not copied. Otherwise a fresh
		// identity set starts cycle tracking, so two equal but distinct lists are both converted.
		if (value instanceof Property) {
			return (Property)value;
		} else {
			return valueOf(value, Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));
		}
	}

	public static PropertyArray valueOf(/* nullable */final List<?> value) {
		// A null argument returns null.
		return (PropertyArray)valueOf((Object)value);
	}

	public static PropertyMap valueOf(/* nullable */final Map<String, ?> value) {
		return (PropertyMap)valueOf((Object)value);
	}

	/**
	 * @return {@code null} if the argument refers to an object that has already been
	 *         {@code handled}; i.e. it would result in an infinite recursion
	 */
	protected static Property valueOf(/* nullable */final Object value, final Set<Object> handled) {
		// Leaves and primitive arrays are handled before the cycle check because they cannot refer
		// back to an enclosing container. AttributeValue and Scriptable are first converted and
		// then fed back in with the same handled set.
		if (value == null) {
			return null;
		} else if (value instanceof Property) {
			return (Property)value;
		} else if (value instanceof AttributeValue) {
			return valueOf(((AttributeValue)value).unwrap(), handled);
		} else if (value instanceof Date) {
			// Dates become text, so unwrap returns a String, not a Date; getDateTime parses it
			// back.
			return new PropertyString(DataTypes.dateTimeToString((Date)value));
		} else if (value instanceof Scriptable) {
			// represents a JavaScript object
			return valueOf(Converter.toJava(value), handled);

		} else if (value instanceof GlobalObjectClientBean) {
			// Only the id is kept; nothing else about the bean survives conversion.
			return new PropertyLong(Objects.getId((GlobalObjectClientBean)value));
		} else if (value instanceof Long) {
			return new PropertyLong((Long)value);
		} else if (value instanceof Integer) {
			// Integer widens to PropertyLong and Float widens to PropertyDouble. Other Number
			// types such as Short reach the toString fallback, so a Short 5 becomes PropertyString
			// "5".
			return new PropertyLong((Integer)value);
		} else if (value instanceof Double) {
			return new PropertyDouble((Double)value);
		} else if (value instanceof Float) {
			return new PropertyDouble((Float)value);
		} else if (value instanceof Boolean) {
			return new PropertyBoolean((Boolean)value);
		} else if (value instanceof String) {
			return new PropertyString((String)value);

		} else if (value instanceof long[]) {
			// Each primitive is boxed and recursed, so every element becomes a leaf, e.g.
			// long[]{1,2} gives [PropertyLong 1, PropertyLong 2].
			final PropertyArray array = new PropertyArray();
			for (final long item : (long[])value) {
				array.add(valueOf(item, handled));
			}

			return array;
		} else if (value instanceof int[]) {
			final PropertyArray array = new PropertyArray();
			for (final int item : (int[])value) {
				array.add(valueOf(item, handled));
			}

			return array;
		} else if (value instanceof double[]) {
			final PropertyArray array = new PropertyArray();
			for (final double item : (double[])value) {
				array.add(valueOf(item, handled));
			}

			return array;
		} else if (value instanceof float[]) {
			final PropertyArray array = new PropertyArray();
			for (final float item : (float[])value) {
				array.add(valueOf(item, handled));
			}

			return array;
		} else if (value instanceof boolean[]) {
			final PropertyArray array = new PropertyArray();
			for (final boolean item : (boolean[])value) {
				array.add(valueOf(item, handled));
			}

			return array;
		} else if (handled.contains(value)) {
			return null; // avoid infinite recursion
		} else {
			try {
				// Added before recursing and removed in the finally below, so only the current
				// path is tracked: a list that appears twice side by side is converted twice, not
				// nulled.
				handled.add(value);

				if (value instanceof Object[]) {
					final PropertyArray array = new PropertyArray();
					for (final Object item : (Object[])value) {
						array.add(valueOf(item, handled));
					}

					return array;

				} else if (value instanceof Iterable) {
					final PropertyArray array = new PropertyArray();
					for (final Object item : (Iterable<?>)value) {
						array.add(valueOf(item, handled));
					}

					return array;

				} else if (value instanceof Map) {
					final PropertyMap map = new PropertyMap();
					for (final Map.Entry<? extends Object, ? extends Object> entry : ((Map<?, ?>)value).entrySet()) {
						// Keys are converted with toString, so distinct keys with equal text
						// overwrite one another in iteration order.
						map.put(entry.getKey().toString(), valueOf(entry.getValue(), handled));
					}

					return map;

				} else {
					// could not handle the Object properly
					// try it with casting it to our String Property
					return new PropertyString(value.toString());
				}
			} finally {
				handled.remove(value);
			}
		}
	}

	@Override
	public String toString() {
		try {
			// On a write failure, the exception message is returned in place of JSON.
			return writer.writeValueAsString(this);
		} catch (final IOException e) {
			return e.getMessage();
		}
	}

	public String toPrettyString() {
		try {
			return writer.withDefaultPrettyPrinter().writeValueAsString(this);
		} catch (final IOException e) {
			return e.getMessage();
		}
	}

	/**
	 * Every getter here returns null by default; leaf subclasses override the ones they can
	 * answer.
	 */
	public Object getObject() {
		return null;
	}

	public Long getLong() {
		return null;
	}

	public Double getDouble() {
		return null;
	}

	public Boolean getBoolean() {
		return null;
	}

	public String getString() {
		// Derived from getObject, so PropertyLong 42 gives "42"; containers, whose getObject is
		// null here, give null.
		final Object object = getObject();
		if (object != null) {
			return object.toString();
		} else {
			return null;
		}
	}

	/**
	 * Interprets the {@link #getString() string representation} of this
	 * {@link Property} as date.
	 * 
	 * @throws ApiInvalidParameterException for unparseable dates.
	 */
	public Date getDate() {
		try {
			return DataTypes.stringToDate(getString());
		} catch (final ParseException e) {
			throw new ApiInvalidParameterException("Unparseable date: " + getString(), e);
		}
	}

	/**
	 * Interprets the {@link #getString() string representation} of this
	 * {@link Property} as date/time.
	 * 
	 * @throws ApiInvalidParameterException for unparseable date/times.
	 */
	public Date getDateTime() {
		try {
			return DataTypes.stringToDateTime(getString());
		} catch (final ParseException e) {
			throw new ApiInvalidParameterException("Unparseable date/time: " + getString(), e);
		}
	}

	public PropertyMap getMap() {
		// A lone value is stored under the empty key, so PropertyLong 5 becomes {"": 5};
		// PropertyMap overrides this to return itself.
		final PropertyMap result = new PropertyMap();
		result.put("", this);
		return result;
	}

	public PropertyArray getArray() {
		// Wraps this value as the only element; PropertyArray overrides this to return itself.
		final PropertyArray result = new PropertyArray();
		result.add(this);
		return result;
	}
}
