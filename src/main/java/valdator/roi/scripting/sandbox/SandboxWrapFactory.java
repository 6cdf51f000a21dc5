/*
 * Chooses the script-side wrapper for each Java value. Primitive wrappers and strings reach
 * scripts as plain script values, and arrays get the array wrapper. In a SandboxContext, maps and
 * lists get live sandbox wrappers, plain Date objects become new script Dates with the same time,
 * and other objects get the sandbox object wrapper. Other contexts use Rhino's default wrapping.
 */
package valdator.roi.scripting.sandbox;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrapFactory;

public class SandboxWrapFactory extends WrapFactory {

	public SandboxWrapFactory() {
		super();
		setJavaPrimitiveWrap(false);
	}

	@Override
	public Object wrap(final Context cx, final Scriptable scope, final Object obj,
			final Class<?> staticType) {
		if (obj != null && obj.getClass().isArray()) {
			return new SandboxNativeJavaArray(scope, obj);
		}
		return super.wrap(cx, scope, obj, staticType);
	}

	@Override
	public Scriptable wrapAsJavaObject(final Context cx, final Scriptable scope,
			final Object javaObject, final Class<?> staticType) {
		if (cx instanceof SandboxContext) {
			final SandboxContext context = (SandboxContext) cx;
			if (javaObject instanceof Map) {
				return new SandboxNativeMap(context, scope, (Map) javaObject, staticType);
			}

			if (javaObject instanceof List) {
				return new SandboxNativeList(context, scope, (List) javaObject, staticType);
			}

			// The exact class is compared, so Date subclasses such as java.sql.Timestamp stay
			// wrapped as Java objects.
			if (javaObject != null && javaObject.getClass().equals(Date.class)) {
				final Date date = (Date) javaObject;
				return ScriptRuntime.newObject(context, scope, "Date", new Object[] { date.getTime() });
			}
			return new SandboxNativeJavaObject(context, scope, javaObject, staticType);
		}
		return super.wrapAsJavaObject(cx, scope, javaObject, staticType);
	}
}
