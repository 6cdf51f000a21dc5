package valdator.roi.common.utils;

import valdator.api.common.exceptions.ApiException;
import valdator.api.common.utils.Objects;
import valdator.roi.ejb.common.BaseObject;
import valdator.roi.ejb.common.SessionController;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Lookup of objects by id, path, UUID or namespace form ("acl:", "user:", ...) and reading of
 * bean paths such as "mainObject.name" from objects and maps.
 */
public final class Beans {

	private Beans() {
	}

	/**
	 * Finds the object with the given id, path, UUID or namespace form; throws when it is not
	 * found.
	 */
	public static <T> T lookup(SessionController sc, String id) {
		// Throws when nothing is found; use tryLookup where a missing object is normal.
		return Objects.find(sc, id);
	}

	/**
	 * Like lookup, but gives null when the object is not found.
	 */
	public static <T> T tryLookup(SessionController sc, String id) {
		return Objects.tryFind(sc, id);
	}

	/**
	 * Gives the exception as an unchecked one, keeping runtime exceptions as they are.
	 */
	public static RuntimeException translate(Exception e) {
		// Runtime exceptions pass through unchanged so callers still see their own type.
		if (e instanceof RuntimeException) {
			return (RuntimeException) e;
		}
		return ApiException.get(e);
	}

	/**
	 * Reads a dotted path from a bean: each step is a map entry, a getter of the object or an
	 * extended attribute of an object. Gives null when a step yields nothing.
	 */
	public static Object get(SessionController sc, Object bean, String path) {
		if (bean == null || path == null) {
			return null;
		}
		Object current = bean;
		// split drops trailing empty steps, so "a." reads like "a". An inner empty step, as in
		// "a..b", matches no getter.
		for (String step : path.split("\\.")) {
			if (current == null) {
				return null;
			}
			try {
				current = getStep(current, step);
			} catch (Exception e) {
				throw translate(e);
			}
		}
		return current;
	}

	private static Object getStep(Object bean, String name) throws Exception {
		if (bean instanceof Map) {
			Map<?, ?> map = (Map<?, ?>) bean;
			// An exact key wins. Only when it gives null, including a key mapped to null, is the
			// first case-insensitive key match used, in iteration order.
			Object value = map.get(name);
			if (value == null) {
				for (Map.Entry<?, ?> entry : map.entrySet()) {
					if (entry.getKey() != null && entry.getKey().toString().equalsIgnoreCase(name)) {
						return entry.getValue();
					}
				}
			}
			return value;
		}
		Method getter = findGetter(bean.getClass(), name);
		if (getter != null) {
			return getter.invoke(bean);
		}
		// Only when no getter matches is the name read as an extended attribute.
		if (bean instanceof BaseObject) {
			return ((BaseObject) bean).getExtendedAttribute(name, true);
		}
		return null;
	}

	private static Method findGetter(Class<?> type, String name) {
		if (name.isEmpty()) {
			return null;
		}
		for (Method method : type.getMethods()) {
			if (method.getParameterTypes().length == 0 && method.getReturnType() != void.class) {
				String methodName = method.getName();
				// Case is ignored, so "name" finds getName. "is" counts only for primitive
				// boolean, and the first match wins in getMethods order, which is unspecified.
				if (methodName.equalsIgnoreCase("get" + name) || (methodName.equalsIgnoreCase("is" + name) && method.getReturnType() == boolean.class)) {
					return method;
				}
			}
		}
		return null;
	}
}
