/*
 * Wraps a Java array for scripts and reports its class name as Array, so it presents like a script
 * array.
 */
package valdator.roi.scripting.sandbox;

import org.mozilla.javascript.NativeJavaArray;
import org.mozilla.javascript.Scriptable;

public class SandboxNativeJavaArray extends NativeJavaArray {
	private static final long serialVersionUID = 1L;

	public SandboxNativeJavaArray(Scriptable scope, Object array) {
		super(scope, array);
	}

	@Override
	public String getClassName() {
		return "Array";
	}
}
