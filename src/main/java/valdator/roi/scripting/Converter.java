/*
 * Converts values recursively between Java objects and Rhino JavaScript objects in both
 * directions. Each direction threads an identity map from already-visited source objects to their
 * converted results. That map makes shared references convert to one shared result and lets cyclic
 * structures terminate. Containers are registered in the map before their children are converted,
 * which is what makes cycles resolve.
 */
package valdator.roi.scripting;

import valdator.roi.ejb.common.AttributeValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdScriptableObject;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

public final class Converter {

    private Converter() {
        // empty
    }

    public static Object toJs(Context context, Scriptable scope, Object obj) {
        return toJs(context, scope, obj, new IdentityHashMap<Object, Object>());
    }

    @SuppressWarnings("unchecked")
    private static Object toJs(Context context, Scriptable scope, Object obj, Map<Object, Object> handled) {
        // A hit returns the earlier conversion, so a list that contains itself becomes a JS array
        // that contains itself.
        Object result = handled.get(obj);
        if (result != null) {
            return result;
        }

        // Objects that are already Rhino scriptables pass through unchanged.
        if (obj instanceof ScriptableObject) {
            result = obj;
        } else if (obj instanceof Object[]) {
            final Object[] array = (Object[]) obj;
            final int len = array.length;
            final Scriptable narr = context.newArray(scope, len);
            // Registered before the elements are converted, so any element that refers back to
            // this array gets narr.
            handled.put(obj, narr);
            for (int i = 0; i < len; ++i) {
                ScriptableObject.putProperty(narr, i, toJs(context, scope, array[i], handled));
            }
            return narr;
        } else if (obj instanceof Collection<?>) {
            final Collection<?> collection = (Collection<?>) obj;
            final int len = collection.size();
            final Scriptable narr = context.newArray(scope, len);
            handled.put(obj, narr);
            int i = 0;
            for (final Object value : collection) {
                ScriptableObject.putProperty(narr, i++, toJs(context, scope, value, handled));
            }
            return narr;
        } else if (obj instanceof Iterable<?>) {
            // A plain Iterable has no known size, so the array starts at length 0 and grows as
            // each index is written.
            final Scriptable narr = context.newArray(scope, 0);
            handled.put(obj, narr);
            int i = 0;
            for (final Object value : (Iterable<?>) obj) {
                ScriptableObject.putProperty(narr, i++, toJs(context, scope, value, handled));
            }
            return narr;
        } else if (obj instanceof Map<?, ?>) {
            final Scriptable nobj = context.newObject(scope);
            handled.put(obj, nobj);
            for (final Map.Entry<Object, Object> entry : ((Map<Object, Object>) obj).entrySet()) {
                // Keys become JS property names through toString, so the Java keys 1 and "1" land
                // on the same property.
                scope.put(entry.getKey().toString(), nobj, toJs(context, scope, entry.getValue(), handled));
            }
            return nobj;
        } else if (obj instanceof AttributeValue) {
            // The AttributeValue is unwrapped and its payload is converted in its place.
            result = toJs(context, scope, ((AttributeValue) obj).getObject(), handled);
        } else {
            // Everything else goes through Rhino's standard Java-to-JS wrapping.
            result = Context.javaToJS(obj, scope);
        }

        handled.put(obj, result);
        return result;
    }

    public static Object toJava(Object obj) {
        return toJava(obj, new IdentityHashMap<Object, Object>());
    }

    private static Object toJava(Object obj, Map<Object, Object> handled) {
        Object result = handled.get(obj);
        if (result != null) {
            return result;
        }

        // Converting a value that is already in the identity map short-circuits here. Undefined
        // results in null.
        if (obj instanceof Undefined) {
            // undefined is converted to null
            result = null;
        } else if (obj instanceof CharSequence) {
            final CharSequence charSequence = (CharSequence) obj;
            result = charSequence.toString();
        } else if (obj instanceof Wrapper) {
            result = ((Wrapper) obj).unwrap();
        } else if (obj instanceof IdScriptableObject) {
            final String className = ((IdScriptableObject) obj).getClassName();
            if ("String".equals(className)) {
                result = Context.jsToJava(obj, String.class);
            } else if ("Date".equals(className)) {
                result = Context.jsToJava(obj, Date.class);
            } else {
                final Scriptable values = (Scriptable) obj;
                final Object[] ids = values.getIds();
                // Only a NativeArray whose ids are all Integers becomes a List, in id order.
                // Example: [1, 2] with ids {0, 1} gives List [1, 2]. The same array with an extra
                // property x has ids {0, 1, "x"} and so becomes a Map with keys "0", "1" and "x".
                if (values instanceof NativeArray && isArray(ids)) {
                    final List<Object> resultList = new ArrayList<Object>(ids.length);
                    handled.put(obj, resultList);
                    for (final Object id : ids) {
                        resultList.add(toJava(values.get(((Integer) id).intValue(), values), handled));
                    }
                    return resultList;
                } else {
                    final Map<String, Object> resultMap = new HashMap<String, Object>(ids.length);
                    handled.put(obj, resultMap);
                    for (final Object id : ids) {
                        final String strId = id != null ? id.toString() : null;
                        // Numeric ids are read back through the index accessor, because Rhino
                        // keeps indexed properties apart from named ones.
                        if (id instanceof Number) {
                            resultMap.put(strId, toJava(values.get(((Number) id).intValue(), values), handled));
                        } else {
                            resultMap.put(strId, toJava(values.get(strId, values), handled));
                        }
                    }
                    return resultMap;
                }
            }
        } else if (obj instanceof Object[]) {
            final Object[] array = (Object[]) obj;
            final List<Object> resultList = new ArrayList<Object>(array.length);
            handled.put(obj, resultList);
            for (final Object item : array) {
                resultList.add(toJava(item, handled));
            }
            return resultList;
        } else if (obj instanceof Map<?, ?>) {
            final Map<?, ?> map = (Map<?, ?>) obj;
            final Map<Object, Object> resultMap = new HashMap<Object, Object>();
            handled.put(obj, resultMap);
            for (final Map.Entry<?, ?> entry : map.entrySet()) {
                resultMap.put(entry.getKey(), toJava(entry.getValue(), handled));
            }
            return resultMap;
        } else {
            // Numbers, booleans, null and other plain Java values are returned unchanged.
            result = obj;
        }

        handled.put(obj, result);
        return result;
    }

    /**
     * An empty id array counts as an array, so an empty NativeArray becomes an empty List.
     */
    private static boolean isArray(final Object[] ids) {
        for (final Object id : ids) {
            if (!(id instanceof Integer)) {
                return false;
            }
        }
        return true;
    }
}
