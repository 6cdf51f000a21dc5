/*
 * Describes a value for a name-to-attribute map: the raw Java value, its DataType, and whether it
 * is a list. getFromObject builds an instance and takes the type from an AttributeValue hint when
 * one is given. Otherwise it uses the Java class of the value, or of an iterable's first element.
 * The put overloads add an entry only if the name is absent and a type can be found. putAsArray
 * collects every value for a name into one ArrayList and rejects a value whose type differs from
 * the list's.
 */
package valdator.roi.ejb.common;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AttributeInfo {
	public Object value;
	
	public enum DataType {
		STRING,
		INT,
		LONG,
		DATE,
		DOUBLE,
		FLOAT,
		TEXT,
		BOOL;
	}
	
	/** The data type of this attribute */
	public DataType dataType;
	
	/** Whether this value is a list (or Java array) */
	public boolean array;
	
	public static AttributeInfo getFromObject(Object o, DataType dataType) {
		AttributeInfo ai = new AttributeInfo();
		
		ai.value = o;
		ai.dataType = dataType;
		// Only a List counts as an array here; other Iterables and Object[] do not, unlike the
		// overload that guesses the type.
		ai.array = o instanceof List;
		
		return ai;
	}
	
	public static AttributeInfo getFromObject(Object o) {
		return getFromObject(o, (AttributeValue) null);
	}
	
	public static AttributeInfo getFromObject(Object o, AttributeValue valueHint) {
		AttributeInfo ai = new AttributeInfo();
		
		ai.value = o;
		// An Object[] is flagged as an array, but guessDataType(Object) returns null for it, so
		// without a hint such a value yields null.
		ai.array = (o instanceof List) || (o instanceof Iterable<?>) || (o instanceof Object[]);
		
		if(valueHint != null) {
			ai.dataType = guessDataType(valueHint);
		} else {
			ai.dataType = guessDataType(o);
		}
		
		// A null type means one of three cases: the value's class is unsupported, the iterable is
		// empty, or the hint is a blob or null value.
		if(ai.dataType == null) {
			return null;
		} else {
			return ai;
		}
	}

	/**
	 * Attempts to guess the data type of the given Java object.
	 * 
	 * @param o The Java Object to inspect.
	 * @return The guessed DataType
	 */
	private static DataType guessDataType(Object o) {		
		if(o instanceof Iterable<?>) {

			Iterator<?> iter = ((Iterable<?>) o).iterator();
			
			if(iter.hasNext()) {
				// Only the first element decides the type, so a list [5L, "x"] is LONG.
				return guessDataType(iter.next());
			} else {
				return null;
			}

		} else if(o instanceof String) {
			return DataType.STRING;
		} else if(o instanceof Long) {
			return DataType.LONG;
		} else if(o instanceof Integer) {
			return DataType.INT;
		} else if(o instanceof Date) {
			return DataType.DATE;
		} else if(o instanceof Double) {
			return DataType.DOUBLE;
		} else if(o instanceof Float) {
			return DataType.FLOAT;
		} else if(o instanceof Boolean) {
			return DataType.BOOL;
		}
		
		return null;
	}
	
	private static DataType guessDataType(AttributeValue av) {
		if(av instanceof AttributeValueArray) {			
			// Array hints are matched only among array classes, so an AttributeValueArray subclass
			// not listed here falls through to the exception.
			if(av instanceof AttributeValueBooleanArray) {
				return DataType.BOOL;
			} else if(av instanceof AttributeValueGlobalObjectClientBeanArray) {
				return DataType.LONG;
			} else if(av instanceof AttributeValueDataBaseObjectClientBeanArray) {
				return DataType.LONG;
			} else if(av instanceof AttributeValueDateArray) {
				return DataType.DATE;
			} else if(av instanceof AttributeValueFloatArray) {
				return DataType.FLOAT;
			} else if(av instanceof AttributeValueDoubleArray) {
				return DataType.DOUBLE;
			} else if(av instanceof AttributeValueInternalObjectClientBeanArray) {
				return DataType.LONG;
			} else if(av instanceof AttributeValueDirectoryObjectClientBeanArray) {
				return DataType.LONG;
			} else if(av instanceof AttributeValueIntegerArray) {
				return DataType.INT;
			} else if(av instanceof AttributeValueLongArray) {
				return DataType.LONG;
			} else if(av instanceof AttributeValueStringArray) {
				return DataType.STRING;
			}
		} else {
			if(av instanceof AttributeValueBoolean) {
				return DataType.BOOL;
			} else if(av instanceof AttributeValueGlobalObjectClientBean) {
				return DataType.LONG;
			} else if(av instanceof AttributeValueDataBaseObjectClientBean) {
				return DataType.LONG;
			} else if(av instanceof AttributeValueDate) {
				return DataType.DATE;
			} else if(av instanceof AttributeValueFloat) {
				return DataType.FLOAT;
			} else if(av instanceof AttributeValueDouble) {
				return DataType.DOUBLE;
			} else if(av instanceof AttributeValueLong) {
				return DataType.LONG;
			} else if(av instanceof AttributeValueInternalObjectClientBean) {
				return DataType.LONG;
			} else if(av instanceof AttributeValueDirectoryObjectClientBean) {
				return DataType.LONG;
			} else if(av instanceof AttributeValueInteger) {
				return DataType.INT;
			} else if(av instanceof AttributeValueText) {
				return DataType.TEXT;
			} else if(av instanceof AttributeValueString) {
				return DataType.STRING;
			} else if(av instanceof AttributeValueCIString) {
				return DataType.STRING;
			} else if(av instanceof AttributeValueBlob) {
				// Blob and null values have no DataType, so callers drop them.
				return null;
			} else if(av instanceof AttributeValueNull) {
				return null;
			}
		}
		
		throw new IllegalArgumentException("The given datatype is not supported: " + av.getClass().getName());		
	}

	public static void put(Map<String, AttributeInfo> attributes, String name, AttributeInfo value) {
		// The first value wins: a second put for the same name is ignored, and so is a null info.
		if(!attributes.containsKey(name) && value != null) {
			attributes.put(name, value);
		}
	}
	
	public static void put(Map<String, AttributeInfo> attributes, String name, Object value) {	
		if(value != null) {
			// No hint is passed, so the type comes from the value's class alone.
			AttributeInfo ai = getFromObject(value);
			
			if(ai != null) {
				put(attributes, name, ai);
			}
		}
	}
	
	public static void put(Map<String, AttributeInfo> attributes, String name, Object value, AttributeValue valueHint) {
		if(!attributes.containsKey(name) && value != null) {
			AttributeInfo ai = getFromObject(value, valueHint);
			
			if(ai != null) {
				attributes.put(name, ai);
			}
		}
	}
	
	/**
	 * An existing entry for the name must hold a mutable List, as the entries this method creates
	 * do. An entry added by put with a scalar value fails the cast below.
	 */
	public static void putAsArray(Map<String, AttributeInfo> attributes, String name, Object value, AttributeValue valueHint) {
		if(value != null) {
			if(attributes.containsKey(name)) {
				AttributeInfo ai = attributes.get(name);
				
				DataType type;
				if(valueHint == null) {
					type = guessDataType(value);
				} else {
					type = guessDataType(valueHint);
				}
				// For example, after "a" is added under "tags" the list is STRING, and adding 3
				// then throws because INT differs.
				if(type != ai.dataType) {
					throw new IllegalArgumentException("Data types may not be mixed within a list: " + type + " != " + ai.dataType + " for key "+name);
				}
				
				@SuppressWarnings("unchecked")
				List<Object> values = (List<Object>) ai.value;
				values.add(value);
			} else { 
				AttributeInfo ai = new AttributeInfo();
				
				List<Object> arr = new ArrayList<Object>();
				arr.add(value);
				ai.array = true;
				ai.value = arr;
				if(valueHint != null){
					ai.dataType = guessDataType(valueHint);
				}else{	
					ai.dataType = guessDataType(value);

				}

				// A first value with no type that can be found is not stored, so the next call for
				// the name starts a new list.
				if(ai.dataType != null) {
					attributes.put(name, ai);
				}
			}
		}
	}
	
	public static void put(Map<String, AttributeInfo> attributes, String name, AttributeValue attributeValue) {
		// Unwraps the stored Java object and passes the AttributeValue itself as the type hint.
		put(attributes, name, attributeValue.getObject(),attributeValue);
	}
	
	@Override
	public String toString() {
		// The value must be non-null.
		return value.toString();
	}
}
