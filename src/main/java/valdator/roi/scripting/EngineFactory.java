/*
 * Builds Engine instances and keeps a shared cache of library scripts that each new engine runs
 * while being built. Class initialization installs a global Rhino ContextFactory that creates
 * SandboxContext objects, notifies them at top-level calls and instruction counts, and enables
 * location information in errors. It then registers a periodic library refresh and runs one at
 * once. The refresh walks the auto library folder recursively and compiles each content object not
 * yet cached; getEngine creates standard objects, publishes the caller's builtins as __ac_builtin
 * and executes each cached library in shared mode.
 */
package valdator.roi.scripting;

import valdator.commons.cron.SystemTimer;
import valdator.commons.statistic.Statistic;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.scripting.sandbox.SandboxContext;
import valdator.roi.statistic.EngineFactoryStatistic;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public final class EngineFactory {
	/**
	 * Enters a Rhino context on construction and exits it on close, for use in try-with-resources
	 * as ScriptError does.
	 */
	public final static class EngineSession implements AutoCloseable {
		public EngineSession() {
			Context.enter();
		}

		@Override
		public void close() {
			Context.exit();
		}
	}

	final static Statistic stat = EngineFactoryStatistic.getInstance();

	/**
	 * Keeps the object id for error reports alongside the compiled script; entries with a null
	 * script are skipped by getEngine.
	 */
	private static class Library {
		public Long id;
		public Script script;

		public Library(Long id, Script script) {
			this.id = id;
			this.script = script;
		}
	}

	private static final Cache<Library> libraryCache = new Cache<>();

	/**
	 * Package-visible so EngineContext can prefix bare script names with it; the trailing slash
	 * matters for that concatenation.
	 */
	static final String LIBRARY_PATH = "/valdator/roi/Scripting/Libraries/";
	private static final String AUTO_LIBRARY_PATH = LIBRARY_PATH + "auto";

	static {
		ContextFactory.initGlobal(new ContextFactory() {
			@Override
			protected Context makeContext() {
				return new SandboxContext(this);
			}

			@Override
			protected Object doTopCall(Callable callable, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
				// Lets the sandbox context act before each top-level call proceeds.
				if (cx instanceof SandboxContext) {
					((SandboxContext) cx).start();
				}
				return super.doTopCall(callable, cx, scope, thisObj, args);
			}

			@Override
			protected void observeInstructionCount(Context cx, int instructionCount) {
				if (cx instanceof SandboxContext) {
					((SandboxContext) cx).progress(instructionCount);
				}
			}

			@Override
			protected boolean hasFeature(Context cx, int featureIndex) {
				// Forces location information into script error messages regardless of the
				// default.
				if (featureIndex == Context.FEATURE_LOCATION_INFORMATION_IN_ERROR) {
					return true;
				}
				return super.hasFeature(cx, featureIndex);
			}
		});
		// Also runs once directly, so libraries are compiled before the first engine is built.
		SystemTimer.ofPeriod(1 * 60 * 1000).call(EngineFactory::updateLibraryCache);
		updateLibraryCache();
	}

	private EngineFactory() {
	}

	static Engine getEngine(boolean sandboxed, final Map<String, ?> builtins) {
		// The context stays entered for the whole build, including library runs, and is exited in
		// finally even if a step throws.
		final Context context = Context.enter();
		try {
			final Scriptable scope = context.initStandardObjects();
			final Engine engine = new Engine(scope, sandboxed);
			final Scriptable builtin = context.newObject(scope);
			if (builtins != null) {
				for (Map.Entry<String, ?> builtIn : builtins.entrySet()) {
					ScriptableObject.putProperty(builtin, builtIn.getKey(), builtIn.getValue());
				}
			}
			// All builtins sit on one object under this name; a null map leaves it empty.
			engine.put("__ac_builtin", builtin);
			for (Library library : libraryCache) {
				if (library.script == null) {
					continue;
				}
				// A failing library is logged with its id and skipped, so the remaining libraries
				// still run and the engine is still returned.
				try {
					engine.exec(library.script, null, true);
				} catch (Exception e) {
					stat.error().objectId(library.id).exception(e).send("Could not execute library script");
				}
			}
			return engine;
		} finally {
			Context.exit();
		}
	}

	/**
	 * preparePurge runs before the walk and purge runs in finally, so purging happens even when
	 * the walk fails part way.
	 */
	private static void updateLibraryCache() {
		libraryCache.preparePurge();
		final Context context = Context.enter();
		try {
			final SessionController sc = SessionControllerAdmin.getService(EngineFactory.class);
			final RoiFileSystem fileSystem = new RoiFileSystem(sc);
			final FolderObjectClientBean libraryFolder = fileSystem.createFullpath(AUTO_LIBRARY_PATH);
			updateLibraryCache(context, libraryFolder);
		} catch (Exception e) {
			stat.error(e, "Could not update library cache");
		} finally {
			Context.exit();
			libraryCache.purge();
		}
	}

	private static void updateLibraryCache(Context context, final FolderObjectClientBean libraryFolder) throws Exception {
		// Only content objects are compiled, and ones already in the cache are not compiled again;
		// a compile failure is logged per object and the walk goes on.
		final GlobalObjectClientBean[] libraries = libraryFolder.getItemsNoFolder();
		if (libraries != null) {
			for (GlobalObjectClientBean libraryObject : libraries) {
				if (libraryObject instanceof ContentInterface) {
					final ContentInterface ci = (ContentInterface) libraryObject;
					final Library library = libraryCache.get(ci);
					if (library == null) {
						try {
							libraryCache.put(ci, () -> {
								return new Library(ci.getId(),
										context.compileReader(new InputStreamReader(ci.getContentStream(), StandardCharsets.UTF_8), ci.getName(), 1, null));
							});
						} catch (Exception e) {
							stat.error().objectId(ci.getId()).exception(e).send("Could not compile library script");
						}
					}
				}
			}
		}
		final GlobalObjectClientBean[] folders = libraryFolder.getItemsOnlyFolder();
		if (folders != null) {
			for (GlobalObjectClientBean folder : folders) {
				// Recurses into every subfolder, so nested libraries are loaded too.
				updateLibraryCache(context, (FolderObjectClientBean) folder);
			}
		}
	}

}
