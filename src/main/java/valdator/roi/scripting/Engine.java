/*
 * Wraps one Rhino scope together with a sandbox flag. Property access and function arguments go
 * through Converter into JS on the way in and back to Java on the way out. eval, exec and call
 * each enter a Rhino Context, which must be a SandboxContext because it is cast to one. They
 * switch that context into this engine's sandbox mode, and afterwards exit the Context and leave
 * the sandbox. The compile methods only compile and never enter the sandbox.
 */
package valdator.roi.scripting;

import valdator.roi.scripting.sandbox.SandboxContext;

import java.io.IOException;
import java.io.Reader;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class Engine {

    private final Scriptable scope;
    private final boolean sandboxed;

    Engine(final Scriptable scope, final boolean sandboxed) {
        this.scope = scope;
        this.sandboxed = sandboxed;
    }

    Object get(final String key) {
        return toJava(ScriptableObject.getProperty(scope, key));
    }

    /**
     * The previous value is read before the write, so the caller gets the old converted value
     * back.
     */
    Object put(final String key, final Object value) {
        final Object result = get(key);
        ScriptableObject.putProperty(scope, key, toJs(value));
        return result;
    }

    void putAll(final Map<? extends String, ?> map) {
        for (final Map.Entry<? extends String, ?> entry : map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    Object remove(final String key) {
        final Object result = get(key);
        ScriptableObject.deleteProperty(scope, key);
        return result;
    }

    /**
     * With a map, the script runs in a fresh object whose parent and prototype are the engine
     * scope. Names not found in the map therefore fall through to the engine's globals. Map values
     * are stored as given, without toJs conversion. A null name becomes "<cmd>".
     */
    Object eval(final String source, final String name, final Map<? extends String, Object> map, final boolean internal) {
        final SandboxContext context = (SandboxContext) Context.enter();
        try {
            context.enterSandbox(this.sandboxed);
            final Scriptable scope;
            if (map == null) {
                scope = this.scope;
            } else {
                scope = new NativeObject();
                scope.setParentScope(this.scope);
                scope.setPrototype(this.scope);
                for (final Map.Entry<? extends String, Object> entry : map.entrySet()) {
                    ScriptableObject.putProperty(scope, entry.getKey(), entry.getValue());
                }
            }
            final Object result = context.evaluateString(scope, source, name != null ? name : "<cmd>", 1, null);
            // Internal callers get the raw JS value so they can keep working with it in script.
            // Other callers get a Java value.
            return internal ? result : toJava(result);
        } finally {
            Context.exit();
            context.leaveSandbox();
        }
    }

    /**
     * A null scope means the engine's own scope.
     */
    Object exec(final Script script, final Scriptable scope, final boolean internal) {
        final SandboxContext context = (SandboxContext) Context.enter();
        try {
            context.enterSandbox(this.sandboxed);
            final Object result = script.exec(context, scope == null ? this.scope : scope);
            return internal ? result : toJava(result);
        } finally {
            Context.exit();
            context.leaveSandbox();
        }
    }

    /**
     * Arguments are converted before the sandboxed context is entered. toJs opens and closes its
     * own Context for this. The function's this is me, and null args are passed through as null.
     */
    Object call(final Function function, final Scriptable me, final Object... args) {
        Object[] wrappedArgs = null;
        if (args != null) {
            final int len = args.length;
            wrappedArgs = new Object[len];
            for (int i = 0; i < len; ++i) {
                wrappedArgs[i] = toJs(args[i]);
            }
        }
        final SandboxContext context = (SandboxContext) Context.enter();
        try {
            context.enterSandbox(this.sandboxed);
            return toJava(function.call(context, scope, me, wrappedArgs));
        } finally {
            Context.exit();
            context.leaveSandbox();
        }
    }

    /**
     * Walks a property path from the engine scope. Example: keys {"a","b","f"} ends with parent =
     * a.b and function = a.b.f, and a.b.f is then called with a.b as this. An empty keys array
     * leaves both as the scope itself.
     */
    Object call(final String[] keys, final Object... args) {
        Scriptable parent = scope;
        Scriptable function = scope;
        for (final String key : keys) {
            parent = function;
            function = (Scriptable) function.get(key, scope);
        }
        return call((Function) function, parent, args);
    }

    Script compile(final String source, final String name) {
        final Context context = Context.enter();
        try {
            return context.compileString(source, name != null ? name : "<cmd>", 1, null);
        } finally {
            Context.exit();
        }
    }

    Script compile(final Reader reader, final String name) throws IOException {
        final Context context = Context.enter();
        try {
            return context.compileReader(reader, name != null ? name : "<cmd>", 1, null);
        } finally {
            Context.exit();
        }
    }

    /**
     * The function is bound to the engine scope. Unlike the compile methods, a null name is passed
     * on unchanged.
     */
    Function compileFunction(final String source, final String name) {
        final Context context = Context.enter();
        try {
            return context.compileFunction(scope, source, name, 1, null);
        } finally {
            Context.exit();
        }
    }

    public Object toJs(final Object obj) {
        final Context context = Context.enter();
        try {
            return Converter.toJs(context, scope, obj);
        } finally {
            Context.exit();
        }
    }

    /**
     * Needs no Context, because Converter.toJava only inspects and unwraps values.
     */
    public Object toJava(Object obj) {
        return Converter.toJava(obj);
    }

}
