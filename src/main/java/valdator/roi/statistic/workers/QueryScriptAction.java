/*
 * Admin action that creates and manages QueryScript workers. The static instance has a null name
 * and worker, and it shows a blank form with a name field and one save button that creates a new
 * worker. create starts that worker and registers a new named QueryScriptAction for it under the
 * same "Actions" group. Each named action prefills its form from the worker and offers save, reset
 * and remove. runActionSync acts on the pressed button id and, after create or remove, redirects
 * the UI by statistic name.
 */
package valdator.roi.statistic.workers;

import valdator.commons.forms.FormItem;
import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.SystemAction;
import valdator.commons.statistic.SystemTaskException;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.workers.QueryScript;

import java.util.Collection;
import java.util.Map;

public class QueryScriptAction extends SystemAction {
  /**
   * Template entry used only to create new workers; its null name and worker select the creation
   * form and the create branch.
   */
  private static final QueryScriptAction instance = new QueryScriptAction(WorkersStatistic.getInstance().getGroup("Actions"), null, null);
  private final String name;
  private final QueryScript worker;

  protected QueryScriptAction(Statistic parent, String name, QueryScript worker) {
    super(name, parent);
    this.name = name;
    this.worker = worker;
  }

  public static QueryScriptAction getInstance() {
    return instance;
  }

  @Override
  public String getDescription() {
    return "Query Script Worker" + (name == null ? "" : ": " + name);
  }

  @Override
  public String getShortDescription() {
    return "QueryScript " + (name == null ? "" : ": " + name);
  }

  @Override
  public Collection<FormItem> formCreate(Map<String, Object> formData) {
    // Defaults for a new worker: concurrency 4, the single property "uuid" and a script header
    // declaring the globals sc and data.
    int initialConcurrency = 4;
    boolean initialIncludeHidden = false;
    String initialQuery = "";
    String[] initialProperties = { "uuid" };
    String initialScript = "/* global sc, data */\n\n" +
        "let objects = require('common/objects');\n\n";
    if (worker != null) {
      initialConcurrency = worker.getConcurrency();
      initialIncludeHidden = worker.includeHidden();
      initialQuery = worker.getQuery();
      initialProperties = worker.getProperties();
      initialScript = worker.getScript();
    }

    FormItem.Collection fields = new FormItem.Collection();
    if (name == null) {
      fields.stringField("name").title("Name").description("Worker Name").allowBlank(false).add();
    }
    fields.intField("concurrency").title("Concurrency").description("Worker concurrency level").allowBlank(false).value(initialConcurrency).add();
    fields.boolField("includeHidden").title("Hidden objects").description("Include hidden objects (history objects, sub-objects) in the working set")
        .allowBlank(false).value(initialIncludeHidden).add();
    fields.stringField("query").title("Query").description("Query").allowBlank(false).value(initialQuery).add();
    fields.stringArrayField("properties").title("Properties").description("Properties").value(initialProperties).add();
    fields.scriptField("script").title("JavaScript").description("JavaScript code").allowBlank(false).value(initialScript).add();
    if (name == null) {
      fields.button("save").description("Save as new worker").add();
    } else {
      fields.button("save").description("Update worker script").add();
      fields.button("reset").description("Reset worker").add();
      fields.button("remove").description("Stop and remove worker").add();
    }

    return fields.getCollection();
  }

  @Override
  public boolean runActionSync(Map<String, Object> config) throws SystemTaskException {
    try {
      // A missing buttonId makes the String switch throw NullPointerException, which the catch
      // below reports.
      switch ((String) config.get("buttonId")) {
        case "save":
          // Casting to Number accepts any numeric type the form delivers and truncates it to int.
          int concurrency = ((Number) config.get("concurrency")).intValue();
          Boolean includeHidden = (Boolean) config.get("includeHidden");
          String query = (String) config.get("query");
          String[] properties = (String[]) config.get("properties");
          String script = (String) config.get("script");

          if (this.name == null) {
            String name = (String) config.get("name");
            String node = create(name, concurrency, script, includeHidden, query, properties);
            setStatisticRedirectionName(node);
          } else {
            // All five setters run inside one Transaction, and commit is reached only if every one
            // succeeds.
            try (Transaction t = new Transaction()) {
              worker.setConcurrency(concurrency);
              worker.includeHidden(includeHidden);
              worker.setQuery(query);
              worker.setProperties(properties);
              worker.setScript(script);
              t.commit();
            }
          }
          info("Configuration saved");
          break;
        // Reset and remove are only offered on named instances, where worker is set.
        case "reset":
          worker.reset();
          info("Worker reset successfully");
          break;
        case "remove":
          worker.remove();
          // After the worker is removed, this entry is detached and the UI is sent to the template
          // instance's page.
          removeFromParent();
          setStatisticRedirectionName(instance.getName());
          break;
        default:
          break;
      }
    } catch (Exception e) {
      error(e);
    }
    // Returns false whatever the button or outcome, and errors surface only through error().
    return false;
  }

  /**
   * The worker is started before its action entry is registered, and the returned statistic name
   * is what callers use to redirect.
   */
  public static String create(String name, int concurrency, String script, boolean includeHidden, String query, String... properties) {
    QueryScript worker = new QueryScript(name, concurrency, script, includeHidden, query, properties);
    worker.start();
    return new QueryScriptAction(WorkersStatistic.getInstance().getGroup("Actions"), name, worker).getName();
  }
}
