package valdator.roi.common.utils;

import java.lang.reflect.Array;

/**
 * Array helpers for the client beans: the EJBs return arrays of the base bean class, which the
 * callers cast to arrays of the concrete bean class.
 */
public class JavaUtil {

	/**
	 * Copies the elements into a new array whose component type is the named class, so that the
	 * result can be cast to that array type. A null array gives null.
	 */
	public Object convertArray(Object[] array, String className) throws ClassNotFoundException {
		if (array == null) {
			return null;
		}
		// Loaded and initialized through this class's own loader.
		Class<?> componentType = Class.forName(className, true, JavaUtil.class.getClassLoader());
		Object result = Array.newInstance(componentType, array.length);
		// arraycopy throws ArrayStoreException when an element is not of the named class; null
		// elements are copied.
		System.arraycopy(array, 0, result, 0, array.length);
		return result;
	}
}
