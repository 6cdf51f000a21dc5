/*
 * Wraps a Java object for scripts and hides its getClass member while the context is sandboxed;
 * every other lookup goes to the normal Rhino wrapper. toJs lets subclasses convert Java values
 * using the top-level scope of the given object.
 */
package valdator.roi.scripting.sandbox;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class SandboxNativeJavaObject extends NativeJavaObject {
	private static final long serialVersionUID = 1L;
	protected SandboxContext context;

	public SandboxNativeJavaObject(final SandboxContext context, final Scriptable scope,
			final Object javaObject, final Class<?> staticType) {
		super(scope, javaObject, staticType);
		this.context = context;
	}

	@Override
	public Object get(final String name, final Scriptable start) {
		// The flag is checked on every lookup, so the same wrapper follows the context's current
		// sandbox state.
		if (context.isSandboxed() && "getClass".equals(name)) {
			return NOT_FOUND;
		}
		return super.get(name, start);
	}

	protected Object toJs(final Object value, final Scriptable start) {
		return Context.javaToJS(value, ScriptableObject.getTopLevelScope(start));
	}
}
