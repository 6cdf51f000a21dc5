/*
 * Lets sandboxed Rhino scripts use a Java map like a plain object: reads look in the map first and
 * fall back to the wrapped object's members, while writes and deletes reach only the map. Numeric
 * indexes are turned into decimal string keys, and values coming from scripts are unwrapped before
 * they are stored.
 */
package valdator.roi.scripting.sandbox;

import java.util.Map;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Wrapper;

/**
 * A Java map seen by sandboxed scripts as a plain object: its keys are the properties. Keys the
 * map does not hold fall back to the map's own methods.
 */
public class SandboxNativeMap extends SandboxNativeJavaObject {
	private static final long serialVersionUID = 1L;

	private final Map<Object, Object> map;

	public SandboxNativeMap(final SandboxContext context, final Scriptable scope,
			final Map<Object, Object> map, final Class<?> staticType) {
		super(context, scope, map, staticType);
		this.map = map;
		// The standard Object prototype gives scripts the usual object methods, such as
		// hasOwnProperty.
		prototype = ScriptableObject.getObjectPrototype(scope);
	}

	@Override
	public Object unwrap() {
		return map;
	}

	@Override
	public String getClassName() {
		return "Object";
	}

	@Override
	public Object get(final String name, final Scriptable start) {
		if (map.containsKey(name)) {
			return toJs(map.get(name), start);
		}
		return super.get(name, start);
	}

	@Override
	public Object get(final int index, final Scriptable start) {
		// Indexes become string keys, so map[0] looks up the key "0"; an Integer key 0 is not
		// found this way.
		return get(String.valueOf(index), start);
	}

	@Override
	public boolean has(final String name, final Scriptable start) {
		return map.containsKey(name) || super.has(name, start);
	}

	@Override
	public boolean has(final int index, final Scriptable start) {
		return has(String.valueOf(index), start);
	}

	@Override
	public void put(final String name, final Scriptable start, final Object value) {
		// Assignments never reach the superclass, so a script can only change map entries, never
		// members of the map object itself.
		map.put(name, toJava(value));
	}

	static Object toJava(final Object value) {
		if (value instanceof Wrapper) {
			return ((Wrapper) value).unwrap();
		}
		// Script strings may be CharSequence types other than String; converting them stores plain
		// Java strings in the map.
		if (value instanceof CharSequence) {
			return value.toString();
		}
		return value;
	}

	@Override
	public void put(final int index, final Scriptable start, final Object value) {
		put(String.valueOf(index), start, value);
	}

	@Override
	public void delete(final String name) {
		map.remove(name);
	}

	@Override
	public void delete(final int index) {
		delete(String.valueOf(index));
	}

	@Override
	public Object[] getIds() {
		// Keys are listed as strings, so for-in loops see the same names that get resolves for
		// String keys.
		return map.keySet().stream().map(String::valueOf).toArray();
	}

	@Override
	public Object getDefaultValue(final Class<?> hint) {
		return ScriptableObject.getDefaultValue(this, hint);
	}

	@Override
	public boolean hasInstance(final Scriptable value) {
		if (!(value instanceof Wrapper)) {
			return false;
		}
		// instanceof holds for any wrapped Java map, not only for this wrapper.
		return Map.class.isInstance(((Wrapper) value).unwrap());
	}
}
