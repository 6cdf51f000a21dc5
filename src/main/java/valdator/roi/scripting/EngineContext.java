/*
 * Runs JavaScript for one caller through a scripting engine that is created on first use,
 * accepting source text, precompiled scripts or stored script objects found by path. Scripts get
 * two builtins, resolve and exec: resolve maps a path to a stored object's id, and exec runs a
 * stored object by id or object. Every object resolved or run is recorded in the per-instance
 * resolved map, which resolve later uses to find the folder that relative paths start from.
 * Compiled stored scripts sit in a static cache shared by all instances, and each run is wrapped
 * in the pre and post hooks, with post running even when the run throws.
 */
package valdator.roi.scripting;

import valdator.commons.cache.GenericCache;
import valdator.commons.statistic.CoreStatistic;
import valdator.roi.common.utils.Beans;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.SessionController;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;

public class EngineContext {
	/**
	 * Handle to a script compiled by this context's engine; the constructor is private, so callers
	 * get one from compile and pass it back to exec.
	 */
	public static class CompiledScript {
		private final Script script;

		private CompiledScript(Script script) {
			this.script = script;
		}
	};

	/**
	 * Handed to the engine's call by exec(ContentInterface, Map), together with the script object
	 * and environment.
	 */
	private final static String[] EXEC = { "require", "exec" };
	protected final boolean sandboxed;
	protected final SessionController sessionController;
	private Engine engine;
	/**
	 * Keys are object id strings plus "main" for the latest non-shared run; entries are never
	 * removed, so a parent id passed to resolve must have been run or resolved earlier through
	 * this same context.
	 */
	private final Map<String, ContentInterface> resolved = new HashMap<>();

	/**
	 * Static, so a script compiled once is reused by every context, keyed by its content object.
	 */
	private static final Cache<Script> scriptCache = new Cache<>();

	public EngineContext(boolean sandboxed, SessionController sc) {
		this.sandboxed = sandboxed;
		this.sessionController = sc;
	}

	@Deprecated
	public void release() {
	}

	public Object eval(String src) {
		return eval(src, null, null, false);
	}

	public Object eval(String src, String filename) {
		return eval(src, filename, null, false);
	}

	public Object eval(String src, String filename, Map<? extends String, Object> env) {
		return eval(src, filename, env, false);
	}

	public Object eval(String src, String filename, boolean shared) {
		return eval(src, filename, null, shared);
	}

	/**
	 * The engine is fetched before pre, so creating it on first use happens outside the hooks.
	 */
	public Object eval(String src, String filename, Map<? extends String, Object> env, boolean shared) {
		final Engine engine = getEngine();
		pre();
		try {
			return engine.eval(src, filename, env, shared);
		} finally {
			post();
		}
	}

	/**
	 * Only compiles; pre and post run later, when the handle is passed to exec.
	 */
	public CompiledScript compile(String src, String filename) {
		return new CompiledScript(getEngine().compile(src, filename));
	}

	public Object exec(CompiledScript script) {
		final Engine engine = getEngine();
		pre();
		try {
			return engine.exec(script.script, null, false);
		} finally {
			post();
		}
	}

	/**
	 * Relative paths need a non-null parent folder or findScript throws; the run is non-shared, so
	 * the object also becomes "main".
	 */
	public Object exec(String path, FolderObjectClientBean parent) throws Exception {
		final ContentInterface ci = findScript(path, parent);
		if (ci == null) {
			throw new Exception("Could not find script: " + path);
		}
		return exec(ci, null, false);
	}

	public Object exec(ContentInterface ci) throws Exception {
		return exec(ci, null, false);
	}

	/**
	 * Does not compile or run the script here; it records the object so resolve can use it as a
	 * parent, then leaves the run to the engine's call.
	 */
	public Object exec(ContentInterface ci, Map<? extends String, Object> env) throws Exception {
		resolved.put(ci.getId().toString(), ci);
		return getEngine().call(EXEC, ci, env);
	}

	/**
	 * Compiles at most once per cached object: the supplier passed to put reads the stored content
	 * as UTF-8 and names the script after the object. The builtin exec passes shared=true, so
	 * nested runs do not replace the "main" entry set by the top-level run.
	 */
	private Object exec(ContentInterface ci, Scriptable scope, boolean shared) throws Exception {
		final Engine engine = getEngine();
		Script script = scriptCache.get(ci);
		if (script == null) {
			script = scriptCache.put(ci, () -> {
				return engine.compile(new InputStreamReader(ci.getContentStream(), StandardCharsets.UTF_8), ci.getName());
			});
		}
		if (!shared) {
			resolved.put("main", ci);
		}
		resolved.put(ci.getId().toString(), ci);
		pre();
		try {
			return engine.exec(script, scope, shared);
		} finally {
			post();
		}
	}

	public Object toJs(Object object) {
		return getEngine().toJs(object);
	}

	public Object toJava(Object object) {
		return getEngine().toJava(object);
	}

	/**
	 * Yields the thrown script value only for JavaScriptException; any other exception gives null.
	 */
	public static Object getValue(Exception exception) {
		if (exception instanceof JavaScriptException) {
			return ((JavaScriptException) exception).getValue();
		} else {
			return null;
		}
	}

	protected void pre() {
	}

	protected void post() {
	}

	/**
	 * Built once and reused for the rest of this context's life.
	 */
	protected Engine getEngine() {
		if (engine == null) {
			initializeEngine();
		}
		return engine;
	}

	/**
	 * Each builtin closes over this instance, so it resolves against this context's resolved map
	 * and session controller.
	 */
	protected void initializeEngine() {
		final Map<String, Scriptable> builtins = new HashMap<>();
		builtins.put("resolve", new BaseFunction() {
			private static final long serialVersionUID = 1L;

			@Override
			public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
				if (args.length == 1) {
					// With one argument the parent id is null, no resolved entry matches, and a
					// relative path such as "./x" fails with "No base folder found".
					return resolve(args[0].toString(), null);
				} else if (args.length == 2) {
					return resolve(args[0].toString(), args[1].toString());
				} else {
					throw new EvaluatorException("resolve expects one or two arguments");
				}
			}

			@Override
			public int getArity() {
				// Reports arity 1 although two arguments are accepted.
				return 1;
			}
		});
		builtins.put("exec", new BaseFunction() {
			private static final long serialVersionUID = 1L;

			@Override
			public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
				if (args.length != 1 && args.length != 2) {
					throw new EvaluatorException("exec expects one or two arguments");
				}
				// A content object is used as is; any other non-null value is taken as an id
				// string and looked up through the session controller.
				final Object script = Converter.toJava(args[0]);
				final ContentInterface ci;
				if (script instanceof ContentInterface) {
					ci = (ContentInterface) script;
				} else if (script != null) {
					ci = (ContentInterface) Beans.lookup(sessionController, script.toString());
				} else {
					throw new EvaluatorException("exec expects a script ID or object as its first parameter");
				}
				try {
					// the scope argument is optional
					return exec(ci, args.length == 2 ? (Scriptable) args[1] : null, true);
				} catch (Exception e) {
					// Wraps the checked exception so it propagates into the calling script as a
					// runtime error.
					throw Context.throwAsScriptRuntimeEx(e);
				}
			}

			@Override
			public int getArity() {
				return 1;
			}
		});
		engine = EngineFactory.getEngine(sandboxed, builtins);
	}

	/**
	 * The base folder is the first parent of the object recorded under parentId. For example,
	 * resolving "./b" from a script stored in folder F searches F; the id found is recorded, so it
	 * can serve as parent in a later resolve.
	 */
	private String resolve(String path, String parentId) {
		try {
			final ContentInterface parent = resolved.get(parentId);
			FolderObjectClientBean grandParent = null;
			if (parent instanceof GlobalObjectClientBean) {
				grandParent = ((GlobalObjectClientBean) parent).getFirstParent();
			}
			final ContentInterface ci = findScript(path, grandParent);
			if (ci == null) {
				throw new EvaluatorException("Could not resolve " + path + " below " + parentId);
			}
			final String id = ci.getId().toString();
			resolved.put(id, ci);
			return id;
		} catch (Exception e) {
			throw Context.throwAsScriptRuntimeEx(e);
		}
	}

	private ContentInterface findScript(String path, FolderObjectClientBean parent) throws Exception {
		// Lowercased first, so "Utils" and "utils" map to the same lookup and cache key; a bare
		// name such as "utils" becomes LIBRARY_PATH + "utils".
		path = path.toLowerCase();
		if (path.startsWith("./") || path.startsWith("../")) {
			if (parent == null) {
				throw new IllegalArgumentException("No base folder found");
			}
			return findScriptInternal(path, parent, false);
		} else if (path.startsWith("/")) {
			return findScriptInternal(path, null, false);
		} else {
			return findScriptInternal(EngineFactory.LIBRARY_PATH + path, null, false);
		}
	}

	/**
	 * Without a ".js" suffix it tries "path.js", then "path/index.js", and if both miss it repeats
	 * both once bypassing the id cache. A path already ending in ".js" gets a single attempt with
	 * no retry.
	 */
	private ContentInterface findScriptInternal(String path, FolderObjectClientBean parent, boolean ignoreCache) throws Exception {
		if (path.endsWith(".js")) {
			return tryFind(path, parent, ignoreCache);
		} else {
			ContentInterface ci = tryFind(path + ".js", parent, ignoreCache);
			if (ci == null) {
				ci = tryFind(path + "/index.js", parent, ignoreCache);
			}
			if (ci == null && !ignoreCache) {
				return findScriptInternal(path, parent, true);
			}
			return ci;
		}
	}

	private ContentInterface tryFind(String path, FolderObjectClientBean parent, boolean ignoreCache) throws Exception {
		// Looked up by this class's name on every call.
		final GenericCache gc = GenericCache.getInstance(EngineContext.class.getName(), Integer.MAX_VALUE, 10 * 60 * 1000, 10 * 60 * 1000);
		// Keyed by the parent's string form and the path; with no parent, "/a.js" gives
		// "null//a.js".
		final String cacheKey = parent + "/" + path;
		// Only ids are cached and only for hits, so the object is fetched again each time and
		// misses are queried again.
		final Long id = ignoreCache ? null : (Long) gc.get(cacheKey);
		if (id == null) {
			final ContentInterface result;
			if (parent == null) {
				result = (ContentInterface) sessionController.findGlobalObjectByPath(path);
			} else {
				result = (ContentInterface) sessionController.findGlobalObjectByPath(parent, path);
			}
			if (result != null) {
				gc.put(cacheKey, result.getId());
			}
			return result;
		} else {
			try {
				final ContentInterface result = (ContentInterface) sessionController.getGlobalObjectById(id);
				return result;
			} catch (Exception e) {
				// If fetching by cached id throws, a warning is logged and the search repeats
				// without the cache, overwriting the stale id on success.
				CoreStatistic.getInstance().warning(e, "Script cache lookup failure");
				return tryFind(path, parent, true);
			}
		}
	}

	/**
	 * These accessors delegate to the engine, creating it first if needed.
	 */
	public Object get(final String key) {
		return getEngine().get(key);
	}

	public Object remove(final String key) {
		return getEngine().remove(key);
	}

	public Object put(final String key, final Object object) {
		return getEngine().put(key, object);
	}

	public void putAll(final Map<? extends String, ?> map) {
		getEngine().putAll(map);
	}

}
