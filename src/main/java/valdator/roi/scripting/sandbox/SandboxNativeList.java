/*
 * Presents a Java List to scripts as an array backed directly by that list, so reads, writes,
 * length changes and deletes act on the list itself and Java sees them. Numeric names are parsed
 * and routed to the index methods. toString, forEach and sort come from the script Array
 * prototype, and other names fall back to the Java object wrapper.
 */
package valdator.roi.scripting.sandbox;

import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Wrapper;

public class SandboxNativeList extends SandboxNativeJavaObject {
	private static final long serialVersionUID = 1L;

	private final List<Object> list;


	public SandboxNativeList(final SandboxContext context, final Scriptable scope,
			final List<Object> list, final Class<?> staticType) {
		super(context, scope, list, staticType);
		this.list = list;
		// Using the script Array prototype lets get hand out the real array methods for the names
		// it forwards there.
		prototype = ScriptableObject.getArrayPrototype(scope);
	}

	@Override
	public Object unwrap() {
		return list;
	}

	@Override
	public String getClassName() {
		return "Array";
	}

	@Override
	public Object get(final String name, final Scriptable start) {
		switch (name) {
		case "toString":
		case "forEach":
		case "sort":
			return prototype.get(name, start);

		case "length":
			return list.size();

		default:
			try {
				final int index = Integer.parseInt(name);
				// A null result means an index out of range or a null element; either way the name
				// is then looked up on the Java wrapper.
				final Object value = get(index, start);
				if (value != null) {
					return value;
				}
			} catch (final NumberFormatException e) {
			}
			return super.get(name, start);
		}
	}

	@Override
	public Object get(final int index, final Scriptable start) {
		if (index >= 0 && index < list.size()) {
			return toJs(list.get(index), start);
		}
		return null;
	}

	@Override
	public boolean has(final String name, final Scriptable start) {
		if (tryHas(name)) {
			return true;
		}
		return super.has(name, start);
	}

	@Override
	public boolean has(final int index, final Scriptable start) {
		if (tryHas(index)) {
			return true;
		}
		return super.has(index, start);
	}

	private boolean tryHas(final String name) {
		try {
			return tryHas(Integer.parseInt(name));
		} catch (final NumberFormatException e) {
			return false;
		}
	}

	private boolean tryHas(final int index) {
		return index >= 0 && index < list.size();
	}

	@Override
	public void put(final String name, final Scriptable start, final Object value) {
		final int index;
		try {
			index = Integer.parseInt(name);
		} catch (final NumberFormatException e) {
			// A list holds no named properties; setting its length shortens or pads it.
			if ("length".equals(name)) {
				// On [a,b,c,d], setting length to 2 leaves [a,b], and setting it to 5 instead
				// appends one null.
				final int length = (int) Context.toNumber(value);
				while (list.size() > length) {
					list.remove(list.size() - 1);
				}
				while (list.size() < length) {
					list.add(null);
				}
			}
			return;
		}
		put(index, start, value);
	}

	@Override
	public void put(final int index, final Scriptable start, final Object value) {
		// Writing past the end pads with nulls: index 3 on a one-element list appends three nulls,
		// then sets the last one.
		while (index >= list.size()) {
			list.add(null);
		}
		list.set(index, SandboxNativeMap.toJava(value));
	}

	@Override
	public void delete(final String name) {
		delete(Integer.parseInt(name));
	}

	@Override
	public void delete(final int index) {
		// Deleting leaves a null hole rather than removing the element, so length and the later
		// indexes stay unchanged.
		list.set(index, null);
	}

	@Override
	public Object[] getIds() {
		// Ids are just the indexes 0 to size-1, so enumeration yields the elements rather than
		// Java members.
		final int len = list.size();
		final Object[] result = new Object[len];
		for (int i = 0; i < len; i++) {
			result[i] = i;
		}
		return result;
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
		return List.class.isInstance(((Wrapper) value).unwrap());
	}
}
