/*
 * Converts values between the API's Property wrappers, text, numbers, booleans, dates and object
 * beans, and formats or parses dates. The central scalar converter, convert(SessionController,
 * Type, Object), is reached from a type name, from a Type, or from a Java target class; the
 * class-based convert also sends array targets through convertArray, which calls the scalar
 * converter for each item. wrap and getType build {type, value} descriptor maps for INLINE values,
 * and convert(Property, Property) reads such descriptors back by walking them alongside the value
 * tree. The only shared state is the three date formats, which are held per thread.
 */
package valdator.api.common.utils;

import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.beans.common.PropertyString;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.server.ApiNotImplementedException;
import valdator.api.common.exceptions.usage.ApiInvalidParameterException;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.scripting.Converter;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.bind.DatatypeConverter;

import org.mozilla.javascript.Scriptable;

/**
 * Common utility functions related to data types and conversions between them.
 */
public final class DataTypes {

	/**
	 * Gives each thread its own clone of the template format through initialValue, because
	 * SimpleDateFormat keeps mutable state while parsing and formatting; the template itself is
	 * only ever cloned.
	 */
	private static class ConcurrentDateFormat extends ThreadLocal<DateFormat> {
		private final DateFormat format;

		/**
		 * The time zone is set on the template before any clone is made, so every per-thread copy
		 * inherits UTC when useZulu is true.
		 */
		public ConcurrentDateFormat(final DateFormat format, final boolean useZulu) {
			if (useZulu) {
				format.setTimeZone(TimeZone.getTimeZone("Zulu"));
			}
			this.format = format;
		}

		@Override
		protected DateFormat initialValue() {
			return (DateFormat) format.clone();
		}
	}

	/**
	 * Full date-time pattern in UTC, used by dateTimeToString and therefore by every
	 * Date-to-STRING conversion.
	 */
	private static final ConcurrentDateFormat dateTimeFormat = new ConcurrentDateFormat(
			new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"), true);
	private static final ConcurrentDateFormat timeFormat = new ConcurrentDateFormat(new SimpleDateFormat("HHmmssZ"),
			false);
	private static final ConcurrentDateFormat dateFormat = new ConcurrentDateFormat(new SimpleDateFormat("yyyyMMdd"),
			false);
	/**
	 * Length of text produced by the "yyyyMMdd" pattern; convert uses it to tell compact date
	 * strings from ISO ones.
	 */
	private static final int dateFormatLength = 8;

	private DataTypes() {
	}

	/**
	 * Type names used in type descriptors; value is the canonical name returned by getValue and
	 * written by getTypeName.
	 */
	public static enum Type {
		STRING("string"),
		BOOLEAN("boolean"),
		INT("int"),
		LONG("long"),
		FLOAT("float"),
		DOUBLE("double"),
		DATE("date"),
		OBJECT("object"),
		USER("user"),
		INLINE("inline");

		private String value;

		Type(String value) {
			this.value = value;
		}

		/**
		 * Maps accepted aliases to a Type, for example "bool" to BOOLEAN, "integer" to INT and the
		 * empty string to INLINE. USER and OBJECT have no name here, so "object" throws
		 * IllegalArgumentException, and a null name throws NullPointerException from the string
		 * switch.
		 */
		public static Type fromString(final String typeName) {
			switch (typeName) {
			case "string":
				return STRING;
			case "bool":
			case "boolean":
				return BOOLEAN;
			case "int":
			case "integer":
				return INT;
			case "long":
				return LONG;
			case "float":
				return FLOAT;
			case "double":
				return DOUBLE;
			case "date":
				return DATE;
			case "":
			case "inline":
				return INLINE;
			default:
				throw new IllegalArgumentException("Unknown data type: " + typeName);
			}
		}

		/**
		 * Reverse lookup used by getTypeName: null counts as STRING, and any class not listed
		 * (Short, beans, maps) yields null rather than an exception.
		 */
		public static Type fromObject(final Object object) {
			if (object instanceof String || object == null) {
				return STRING;
			}
			else if (object instanceof Boolean) {
				return BOOLEAN;
			}
			else if (object instanceof Integer) {
				return INT;
			}
			else if (object instanceof Long) {
				return LONG;
			}
			else if (object instanceof Float) {
				return FLOAT;
			}
			else if (object instanceof Double) {
				return DOUBLE;
			}
			else if (object instanceof Date) {
				return DATE;
			}
			else {
				return null;
			}
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Converts by type name with no session; the names accepted by fromString never select USER or
	 * OBJECT, which are the cases that use the session.
	 */
	public static Object convert(final String targetType, final Object value) {
		return convert(null, Type.fromString(targetType), value);
	}

	/**
	 * Stands in for the Object[] view when the target is a primitive array, because a primitive
	 * array cannot be cast to Object[]; the primitive branches write through their own typed casts
	 * instead.
	 */
	private static final Object[] EMPTY_ARRAY = new Object[0];

	/**
	 * Non-PropertyArray values are first wrapped with Property.valueOf(...).getArray(); the item
	 * class is the component type of targetClass, for example long for long[].
	 */
	private static Object convertArray(final SessionController sc, final Type type, Object value, final boolean primitive, final Class<?> targetClass) {
		if (!(value instanceof PropertyArray)) {
			value = Property.valueOf(value).getArray();
		}
		return convertArray(sc, type, (PropertyArray) value, primitive, targetClass.getComponentType());
	}

	/**
	 * Allocates an array of componentType sized to value and fills it in order, with c as the
	 * shared index. When type is null, each item's raw getObject() is stored unconverted;
	 * otherwise each item is read through the matching Property getter and passed through the
	 * scalar convert.
	 */
	private static Object convertArray(final SessionController sc, final Type type, final PropertyArray value, final boolean primitive, final Class<?> componentType) {
		Object arrayObject = Array.newInstance(componentType, value.size());
		Object[] array = primitive ? EMPTY_ARRAY : (Object[])arrayObject;
		int c = 0;
		if (type == null) {
			for (Property item : value) {
				array[c] = item.getObject();
				c++;
			}
		}
		else {
		  switch (type) {
			case STRING:
				for (Property item : value) {
					// The STRING, DATE and OBJECT cases write only through the Object[] view, so
					// they need primitive false, which is what the class-based convert passes for
					// them.
					array[c] = (String)convert(sc, type, item.getString());
					c++;
				}
				break;
			case LONG:
				if (primitive) {
					long[] primArray = (long[])arrayObject;
					for (Property item : value) {
						primArray[c] = (long)convert(sc, type, item.getLong());
						c++;
					}
				}
				else {
					for (Property item : value) {
						array[c] = (long)convert(sc, type, item.getLong());
						c++;
					}
				}
				break;
			case BOOLEAN:
				if (primitive) {
					boolean[] primArray = (boolean[])arrayObject;
					for (Property item : value) {
						primArray[c] = (boolean)convert(sc, type, item.getBoolean());
						c++;
					}
				}
				else {
					for (Property item : value) {
						array[c] = (boolean)convert(sc, type, item.getBoolean());
						c++;
					}
				}
				break;
			case FLOAT:
				if (primitive) {
					float[] primArray = (float[])arrayObject;
					for (Property item : value) {
						// Items are read as double and narrowed by convert, which returns
						// floatValue for a Number.
						primArray[c] = (float)convert(sc, type, item.getDouble());
						c++;
					}
				}
				else {
					for (Property item : value) {
						array[c] = (float)convert(sc, type, item.getDouble());
						c++;
					}
				}
				break;
			case DOUBLE:
				if (primitive) {
					double[] primArray = (double[])arrayObject;
					for (Property item : value) {
						primArray[c] = (double)convert(sc, type, item.getDouble());
						c++;
					}
				}
				else {
					for (Property item : value) {
						array[c] = (double)convert(sc, type, item.getDouble());
						c++;
					}
				}
				break;
			case INT:
				if (primitive) {
					int[] primArray = (int[])arrayObject;
					for (Property item : value) {
						// Items are read as long and narrowed with Number.intValue, which keeps
						// only the low 32 bits of values outside the int range.
						primArray[c] = (int)convert(sc, type, item.getLong());
						c++;
					}
				}
				else {
					for (Property item : value) {
						array[c] = (int)convert(sc, type, item.getLong());
						c++;
					}
				}
				break;
			case DATE:
				for (Property item : value) {
					array[c] = (Date)convert(sc, type, item.getDateTime());
					c++;
				}
				break;
			case USER:
			case OBJECT:
				for (Property item : value) {
					array[c] = (SuperObjectClientBean)convert(sc, type, item.getObject());
					c++;
				}
				break;
			default:
				// INLINE has no array form and lands here.
				throw new ApiNotImplementedException("Conversion from " + value.getClass() + " to " + type.getValue() + " is not supported");
			}
		}
		return arrayObject;
	}

	/**
	 * INLINE expects a {type, value} map and passes it on to the descriptor walker. Any other
	 * value is unwrapped step by step (AttributeValue, then Property, then a Rhino Scriptable),
	 * and each check sees the result of the step before it. The method then dispatches on the kind
	 * of source (text, Number, Boolean, Date) and on the target type. A null value gives null for
	 * any type other than INLINE.
	 */
	public static Object convert(final SessionController sc, final Type type, final Object value) {
		if (type == Type.INLINE) {
			if (!(value instanceof PropertyMap)) {
				throw new ApiInvalidParameterException("Invalid value (map expected): " + value);
			}
			PropertyMap inline = (PropertyMap)value;
			return convert(inline.get("type"), inline.get("value"));
		}
		Object v = value;
		if (v instanceof AttributeValue) {
			v = ((AttributeValue)v).unwrap();
		}
		if (v instanceof Property) {
			v = Property.unwrap(v);
		}
		if (v instanceof Scriptable) {
			v = Converter.toJava(v);
		}
		if (v instanceof CharSequence) {
			final String strValue = ((CharSequence)v).toString();
			switch (type) {
			case STRING:
				return strValue;
			case LONG:
				// Empty text means no value and gives null; text that is not a number, such as
				// "12a", throws NumberFormatException from valueOf.
				return strValue.isEmpty() ? null : Long.valueOf(strValue);
			case BOOLEAN:
				// Boolean.valueOf is true only for "true", in any letter case; every other text,
				// including the empty string, gives false.
				return Boolean.valueOf(strValue);
			case FLOAT:
				return strValue.isEmpty() ? null : Float.valueOf(strValue);
			case DOUBLE:
				return strValue.isEmpty() ? null : Double.valueOf(strValue);
			case INT:
				return strValue.isEmpty() ? null : Integer.valueOf(strValue);
			case DATE:
				// Text exactly eight characters long goes to the compact yyyyMMdd parser, and any
				// other non-empty text goes to the ISO parser; a ParseException is rethrown
				// through ApiException.get.
				if (strValue.isEmpty()) {
					return null;
				}
				else if (strValue.length() == dateFormatLength) {
					// Parse 'old' date with custom parser function
					try {
						return stringToDate(strValue);
					}
					catch (ParseException e) {
						throw ApiException.get(e);
					}
				}
				else {
					// Parse new ISO date(-time)
					try {
						return stringToDateTime(strValue);
					}
					catch (ParseException e) {
						throw ApiException.get(e);
					}
				}
			// Looks the text up in the caller's session first; if nothing is found, the lookup is
			// repeated through sc.asAdmin(), and any exception from that call is rethrown through
			// ApiException.get.
			case USER: {
					Object user = Objects.tryFind(sc, strValue);
					if (user == null) {
						try {
							user = Objects.tryFind(sc.asAdmin(), strValue);
						}
						catch (Exception e) {
							throw ApiException.get(e);
						}
						if (user != null) {
							user = sc.getUnknownUserObject();
						}
					}
					return user;
				}
			case OBJECT:
				return Objects.tryFind(sc, strValue);
			default:
			}
		}
		else if (v instanceof Number) {
			final Number numberValue = (Number)v;
			switch (type) {
			case STRING:
				return numberValue.toString();
			case LONG:
				return numberValue.longValue();
			case FLOAT:
				return numberValue.floatValue();
			case DOUBLE:
				return numberValue.doubleValue();
			case INT:
				return numberValue.intValue();
			case DATE:
				return new Date(numberValue.longValue());
			case USER:
			case OBJECT:
				// For USER and OBJECT the number is used as an id for Objects.find.
				return Objects.find(sc, numberValue.longValue());
			default:
			}
		}
		else if (v instanceof Boolean) {
			final Boolean booleanValue = (Boolean)v;
			switch (type) {
			case STRING:
				return booleanValue.toString();
			case BOOLEAN:
				return booleanValue;
			default:
			}
		}
		else if (v instanceof Date) {
			final Date dateValue = (Date)v;
			switch (type) {
			case STRING:
				// STRING uses the UTC date-time pattern; LONG gives epoch milliseconds.
				return dateTimeToString(dateValue);
			case LONG:
				return dateValue.getTime();
			case DATE:
				return dateValue;
			default:
			}
		}
		else if (v == null) {
			return null;
		}
		// Reached by every source and target pair without a case above, for example Boolean to INT
		// or a Map value to any type.
		throw new ApiNotImplementedException("Conversion from " + v.getClass() + " to " + type.getValue() + " is not supported");
	}

	/**
	 * Each formatting and parsing helper uses the calling thread's own DateFormat copy.
	 */
	public static String dateToString(final Date date) {
		return dateFormat.get().format(date);
	}

	public static String dateTimeToString(final Date date) {
		return dateTimeFormat.get().format(date);
	}

	public static String timeToString(final Date date) {
		return timeFormat.get().format(date);
	}

	/**
	 * Parses compact yyyyMMdd text in the JVM default time zone, since this format is built
	 * without UTC; null gives null.
	 */
	public static Date stringToDate(final String string) throws ParseException {
		if (string != null) {
			return dateFormat.get().parse(string);
		}
		else {
			return null;
		}
	}

	/**
	 * Parses ISO 8601 date or date-time text. The IllegalArgumentException that DatatypeConverter
	 * throws is turned into a ParseException at offset 0, so callers handle a single checked
	 * exception type.
	 */
	public static Date stringToDateTime(final String string) throws ParseException {
		if (string != null) {
			try {
				return DatatypeConverter.parseDateTime(string).getTime();
			}
			catch (IllegalArgumentException e) {
				throw new ParseException(e.getMessage(), 0);
			}
		}
		else {
			return null;
		}
	}

	public static Object wrap(final String type, final Object value) {
		return wrap(Type.fromString(type), value);
	}

	/**
	 * For INLINE, builds a {type: descriptor, value: property} map, the shape that the INLINE
	 * branch of convert and convert(Property, Property) read back. Any other type returns the
	 * value unchanged.
	 */
	public static Object wrap(final Type type, final Object value) {
		if (type == Type.INLINE) {
			final Property property = Property.valueOf(value);
			final PropertyMap inline = new PropertyMap();
			inline.put("type", getType(property));
			inline.put("value", property);
			return inline;
		}
		else {
			return value;
		}
	}

	/**
	 * Walks a type descriptor in step with a value tree. A null descriptor returns the plainly
	 * unwrapped value. A map is converted key by key with the descriptor entry under the same key,
	 * so a missing key unwraps that value as it is. A leaf needs a string descriptor.
	 */
	public static Object convert(final Property type, final Property value) {
		if (type == null) {
			return Property.unwrap(value);
		}
		else if (value instanceof PropertyMap) {
			if (!(type instanceof PropertyMap)) {
				throw new ApiInvalidParameterException("Invalid type info (expected map): " + type);
			}
			final PropertyMap typeMap = (PropertyMap)type;
			final PropertyMap valueMap = (PropertyMap)value;
			final Map<String, Object> result = new HashMap<>();
			for (final Map.Entry<String, Property> entry : valueMap.entrySet()) {
				final String key = entry.getKey();
				result.put(key, convert(typeMap.get(key), entry.getValue()));
			}
			return result;
		}
		else if (value instanceof PropertyArray) {
			if (!(type instanceof PropertyArray)) {
				throw new ApiInvalidParameterException("Invalid type info (expected array): " + type);
			}
			final PropertyArray typeArray = (PropertyArray)type;
			final PropertyArray valueArray = (PropertyArray)value;
			final List<Object> result = new ArrayList<>();
			final Iterator<Property> typeIter = typeArray.iterator();
			final Iterator<Property> valueIter = valueArray.iterator();
			// Array items are paired with descriptor entries by position, and the last entry seen
			// carries over. Types ["int"] with values [1, 2, 3] convert all three as int, while an
			// empty type array leaves every item unwrapped without conversion.
			Property itemType = null;
			while (valueIter.hasNext()) {
				if (typeIter.hasNext()) {
					itemType = typeIter.next();
				}
				result.add(convert(itemType, valueIter.next()));
			}
			return result;
		}
		else if (value == null) {
			return null;
		}
		else if (!(type instanceof PropertyString)) {
			throw new ApiInvalidParameterException("Invalid type info (expected string): " + type);
		}
		else {
			return convert(type.getString(), value.getObject());
		}
	}

	/**
	 * Builds a descriptor with the same map and array shape as value. Each leaf gets getTypeName
	 * of its object, which is null for classes that Type.fromObject does not recognise.
	 */
	private static Property getType(final Property value) {
		if (value instanceof PropertyMap) {
			final PropertyMap type = new PropertyMap();
			for (final Map.Entry<String, Property> entry : ((PropertyMap)value).entrySet()) {
				type.put(entry.getKey(), getType(entry.getValue()));
			}
			return type;
		}
		else if (value instanceof PropertyArray) {
			final PropertyArray type = new PropertyArray(((PropertyArray)value).size());
			for (final Property item : (PropertyArray)value) {
				type.add(getType(item));
			}
			return type;
		}
		else {
			return new PropertyString(getTypeName(value.getObject()));
		}
	}

	public static String getTypeName(final Object object) {
		final Type type = Type.fromObject(object);
		if (type != null) {
			return type.getValue();
		}
		else {
			return null;
		}
	}

	/**
	 * Normalises aliases, for example "integer" to "int", "bool" to "boolean" and "" to "inline";
	 * unknown names throw IllegalArgumentException.
	 */
	public static String canonicalTypeName(final String typeName) {
		return Type.fromString(typeName).getValue();
	}

	/**
	 * Tries the cases in a fixed order: a Property with target Object is unwrapped, and a value
	 * already assignable to the target is returned as it is. After that come bean, java.time,
	 * Date, primitive or boxed scalars, String, array and collection targets, and finally a
	 * one-argument constructor. Because array targets are tested after the scalar ones, a scalar
	 * target such as String takes precedence for any value.
	 */
	public static Object convert(final SessionController sc, final Class<?> targetClass, final Object value) throws ParseException {
		if (value instanceof Property && targetClass == Object.class) {
			// No conversion when targetClass is 'Object' and value is a (subclass of) Property.
			return Property.unwrap(value);
		}
		if (targetClass.isAssignableFrom(value.getClass())) {
			return value;
		}
		// PropertyArray and PropertyMap stay wrapped so that convertArray can iterate them
		// directly and the collection and map checks below can recognise them.
		Object val = value instanceof Property && !(value instanceof PropertyArray) && !(value instanceof PropertyMap) ? Property.unwrap(value) : value;
		if (val instanceof SuperObjectClientBean) {
			// allow conversion from SuperObjectClientBean values to String/Long
			final SuperObjectClientBean socbValue = (SuperObjectClientBean)val;
			// A bean becomes its id, as text for a String target and as the id value for a Long
			// target.
			if (String.class.isAssignableFrom(targetClass)) {
				return Objects.getIdOrThrow(socbValue).toString();
			}
			else if (Long.class.isAssignableFrom(targetClass)) {
				return Objects.getIdOrThrow(socbValue);
			}
		}
		if (SuperObjectClientBean.class.isAssignableFrom(targetClass)) {
			// Any value is first turned into text, then resolved with Objects.findObject.
			return Objects.findObject(sc, (String)convert(sc, Type.STRING, val));
		}
		if (LocalDate.class.isAssignableFrom(targetClass)) {
			// a plain ISO date has 10 characters, anything longer is parsed as date-time
			final String date = (String)convert(sc, Type.STRING, val);
			if (date.length() == 10) {
				return LocalDate.parse(date);
			}
			return LocalDateTime.parse(date, DateTimeFormatter.ISO_DATE_TIME).toLocalDate();
		}
		if (LocalDateTime.class.isAssignableFrom(targetClass)) {
			return LocalDateTime.parse((String)convert(sc, Type.STRING, val), DateTimeFormatter.ISO_DATE_TIME);
		}
		if (Date.class.isAssignableFrom(targetClass)) {
			return convert(sc, Type.DATE, val);
		}
		// isAssignableFrom on a primitive class matches only that same primitive, so both the
		// primitive and its wrapper are listed.
		if (long.class.isAssignableFrom(targetClass) || Long.class.isAssignableFrom(targetClass)) {
		    return convert(sc, Type.LONG, val);
		}
		if (int.class.isAssignableFrom(targetClass) || Integer.class.isAssignableFrom(targetClass)) {
		    return convert(sc, Type.INT, val);
		}
		if (double.class.isAssignableFrom(targetClass) || Double.class.isAssignableFrom(targetClass)) {
		    return convert(sc, Type.DOUBLE, val);
		}
		if (float.class.isAssignableFrom(targetClass) || Float.class.isAssignableFrom(targetClass)) {
		    return convert(sc, Type.FLOAT, val);
		}
		if (boolean.class.isAssignableFrom(targetClass) || Boolean.class.isAssignableFrom(targetClass)) {
		    return convert(sc, Type.BOOLEAN, val);
		}
		if (String.class.isAssignableFrom(targetClass)) {
			return convert(sc, Type.STRING, val);
		}
		// convert arrays
		if (long[].class.isAssignableFrom(targetClass)) {
			return convertArray(sc, Type.LONG, val, true, targetClass);
		}
		if (Long[].class.isAssignableFrom(targetClass)) {
			return convertArray(sc, Type.LONG, val, false, targetClass);
		}
		if (int[].class.isAssignableFrom(targetClass)) {
			return convertArray(sc, Type.INT, val, true, targetClass);
		}
		if (Integer[].class.isAssignableFrom(targetClass)) {
			return convertArray(sc, Type.INT, val, false, targetClass);
		}
		if (double[].class.isAssignableFrom(targetClass)) {
			return convertArray(sc, Type.DOUBLE, val, true, targetClass);
		}
		if (Double[].class.isAssignableFrom(targetClass)) {
			return convertArray(sc, Type.DOUBLE, val, false, targetClass);
		}
		if (float[].class.isAssignableFrom(targetClass)) {
			return convertArray(sc, Type.FLOAT, val, true, targetClass);
		}
		if (Float[].class.isAssignableFrom(targetClass)) {
			return convertArray(sc, Type.FLOAT, val, false, targetClass);
		}
		if (boolean[].class.isAssignableFrom(targetClass)) {
			return convertArray(sc, Type.BOOLEAN, val, true, targetClass);
		}
		if (Boolean[].class.isAssignableFrom(targetClass)) {
			return convertArray(sc, Type.BOOLEAN, val, false, targetClass);
		}
		if (String[].class.isAssignableFrom(targetClass)) {
			return convertArray(sc, Type.STRING, val, false, targetClass);
		}
		if (SuperObjectClientBean[].class.isAssignableFrom(targetClass)) {
			return convertArray(sc, Type.OBJECT, val, false, targetClass);
		}
		// catch all for arrays of other object types (convert without type hint)
		if (Object[].class.isAssignableFrom(targetClass)) {
			// Set type to null to just get the 'native' object values.
			return convertArray(sc, null, val, false, targetClass);
		}
		// A PropertyArray bound to List, Collection or Iterable, or a PropertyMap bound to Map, is
		// returned as whatever Property.unwrap yields.
		if (val instanceof PropertyArray && (List.class.isAssignableFrom(targetClass) || Collection.class.isAssignableFrom(targetClass) || Iterable.class.isAssignableFrom(targetClass))) {
			return Property.unwrap(val);
		}
		if (val instanceof PropertyMap && Map.class.isAssignableFrom(targetClass)) {
			return Property.unwrap(val);
		}
		// try to find a constructor (expecting a single argument) that can accept the value
		try {
			final Constructor<?> constructor = targetClass.getConstructor(val.getClass());
			if (constructor == null) {
				return null;
			}
			return constructor.newInstance(val);
		}
		catch (NoSuchMethodException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			return null;
		}
	}

}
