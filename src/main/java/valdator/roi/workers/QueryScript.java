/*
 * Worker that runs a stored script once per search hit, binding the hit's property values as data
 * plus the admin session controller. Loading the class starts one worker per bundle stored under
 * the meta database base path. Every setter persists the whole configuration after the current
 * transaction commits, and exp and imp move that configuration as a map with matching keys.
 */
package valdator.roi.workers;

import valdator.roi.ejb.common.AttributeInfo;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.metadb.util.MetaDbUtil;
import valdator.roi.scripting.EngineContext;
import valdator.roi.searchengine.IndexHelper;
import valdator.roi.statistic.workers.QueryScriptAction;
import valdator.roi.statistic.workers.WorkersStatistic;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryScript extends QueryWorker {
	private static final String METADB_BASE = "MAIN_MODULE_MANAGEMENT/workers/QueryScript";

	private String script;
	private EngineContext.CompiledScript compiled;
	private boolean includeHidden;
	private String query;
	private String[] properties;

	private final ContextCache contexts = new ContextCache();

	static {
		// A worker whose bundle fails to load is logged and the remaining bundles still start;
		// concurrency defaults to 4.
		try (MetaDbUtil mdu = new MetaDbUtil(SessionControllerAdmin.getService(QueryScript.class), METADB_BASE, true)) {
			for (String worker : mdu.listBundles("")) {
				try {
					QueryScriptAction.create(
							worker,
							mdu.getInt(worker + "/Concurrency", 4),
							mdu.getString(worker + "/Script"),
							mdu.getBoolean(worker + "/IncludeHidden", false),
							mdu.getString(worker + "/Query"),
							mdu.getStringArray(worker + "/Properties"));
				} catch (Exception ex) {
					WorkersStatistic.getInstance().error().exception(ex).send("Could not start QueryScript worker " + worker);
				}
			}
		}
	}

	public QueryScript(String name, int concurrency, String script, boolean includeHidden, String query, String... properties) {
		super(name, concurrency);

		// The setters run in one transaction so each deferred save fires only after the commit.
		try (Transaction t = new Transaction()) {
			setScript(script);
			includeHidden(includeHidden);
			setProperties(properties);
			setQuery(query);
			t.commit();
		}
	}

	private void save() {
		try {
			// The bundle is deleted and rewritten whole, so keys no longer set do not linger;
			// scheduling failures surface as IllegalStateException.
			Transaction.afterCommit(QueryScript.class.getName() + "_" + getName(), () -> {
				try (Transaction t = new Transaction();
						MetaDbUtil mdu = new MetaDbUtil(SessionControllerAdmin.getService(QueryScript.class), METADB_BASE + '/' + getName())) {
					mdu.delete("");
					mdu.setInt("Concurrency", getConcurrency());
					mdu.setString("Script", script);
					mdu.setBoolean("IncludeHidden", includeHidden);
					mdu.setString("Query", query);
					mdu.setStringArray("Properties", properties);
					mdu.commit();
					t.commit();
				}
			});

		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static Map<String, Object> exp(String name) {
		// The name must belong to an existing QueryScript; the returned keys are the ones imp
		// reads.
		QueryScript worker = (QueryScript) Workers.get(name);
		Map<String, Object> data = new HashMap<>();
		data.put("name", name);
		data.put("concurrency", worker.getConcurrency());
		data.put("includeHidden", worker.includeHidden());
		data.put("query", worker.getQuery());
		data.put("properties", Arrays.asList(worker.getProperties()));
		data.put("script", worker.getScript());
		return data;
	}

	public static void imp(Map<String, Object> data) throws Exception {
		String name = (String) data.get("name");
		if (name == null) {
			throw new IllegalArgumentException("Missing name property");
		}
		// Applied after commit: concurrency must be present, includeHidden defaults to false and
		// properties are turned into strings. An existing QueryScript is updated in place, while a
		// different worker type with that name is rejected.
		Transaction.afterCommit(QueryScript.class.getName() + "_" + name, () -> {
			Worker other = Workers.get(name);
			Number concurrencyNum = (Number) data.get("concurrency");
			String script = (String) data.get("script");
			Boolean includeHiddenBool = (Boolean) data.get("includeHidden");
			String query = (String) data.get("query");
			List<?> propertiesList = (List<?>) data.get("properties");
			int concurrency = concurrencyNum.intValue();
			boolean includeHidden = includeHiddenBool == null ? false : includeHiddenBool.booleanValue();
			String[] properties = propertiesList == null ? null : propertiesList.stream().map(x -> x.toString()).toArray(String[]::new);
			if (other == null) {
				QueryScriptAction.create(name, concurrency, script, includeHidden, query, properties);
			} else if (other instanceof QueryScript) {
				QueryScript worker = (QueryScript) other;
				worker.setConcurrency(concurrency);
				worker.includeHidden(includeHidden);
				worker.setQuery(query);
				worker.setProperties(properties);
				worker.setScript(script);
			} else {
				throw new IllegalArgumentException("A worker with this name already exists: " + name);
			}
		});
	}

	@Override
	public void remove() {
		super.remove();
		// The worker's bundle is deleted so the static loader will not recreate it.
		try (MetaDbUtil mdu = new MetaDbUtil(SessionControllerAdmin.getService(QueryScript.class), METADB_BASE)) {
			mdu.delete(getName());
			mdu.commit();
		}
	}

	public final void setScript(String script) {
		EngineContext ec = new EngineContext(false, null);
		// The script is compiled before it is stored; reset then drops cached engine contexts
		// built for the previous script.
		this.compiled = ec.compile(script, getName());
		this.script = script;
		reset();
		save();
	}

	public String getScript() {
		return script;
	}

	public void includeHidden(boolean includeHidden) {
		this.includeHidden = includeHidden;
		save();
	}

	@Override
	public boolean includeHidden() {
		return includeHidden;
	}

	public void setQuery(String query) {
		this.query = query;
		save();
	}

	@Override
	public String getQuery() {
		return query;
	}

	public void setProperties(String[] properties) {
		// uuid is always kept since getId reads it: null gives [uuid], [title] gives [uuid,
		// title], and [title, uuid] is kept unchanged.
		if (properties == null) {
			this.properties = new String[] { "uuid" };
		} else if (Arrays.asList(properties).contains("uuid")) {
			this.properties = properties;
		} else {
			this.properties = new String[properties.length + 1];
			this.properties[0] = "uuid";
			System.arraycopy(properties, 0, this.properties, 1, properties.length);
		}
		save();
	}

	@Override
	public String[] getProperties() {
		return properties;
	}

	@Override
	protected String getId(Map<String, AttributeInfo> item) {
		return (String) item.get("uuid").value;
	}

	@Override
	protected void work(Map<String, AttributeInfo> item) {
		// AttributeInfo wrappers are unwrapped so the script sees plain values.
		Map<String, Object> data = new HashMap<>();
		for (Map.Entry<String, AttributeInfo> entry : item.entrySet()) {
			data.put(entry.getKey(), entry.getValue().value);
		}

		EngineContext ec = contexts.get();
		SessionController sc = SessionControllerAdmin.getService(QueryScript.class);
		ec.put("sc", sc);
		ec.put("sessionController", sc);
		ec.put("sca", sc);
		ec.put("sessionControllerAdmin", sc);
		ec.put("data", data);
		try (Transaction t = new Transaction()) {
			// Script changes commit in the script's own transaction, with index auto-commit
			// disabled.
			IndexHelper.disableAutoCommit();
			ec.exec(compiled);
			t.commit();
			stat.clearStickyLogEntry(getName());
		} catch (Exception e) {
			// A failing run drops its cached context and logs an error tagged with the worker
			// name, which the next successful run clears.
			contexts.remove();
			stat.error().sticky(getName()).exception(e).send("Error while executing script");
		}
	}

	@Override
	public void reset() {
		// Cached contexts are cleared before the base reset.
		contexts.reset();
		super.reset();
	}
}
