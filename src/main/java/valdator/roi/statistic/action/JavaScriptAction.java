/*
 * Lets users write, store, run and delete JavaScript snippets as actions in the "Actions" group.
 * Each stored script is a MetaDb bundle under METADB_BASE_KEY with "name", "js" and "readOnly"
 * values, and JsAction loads or saves one such bundle. getInstance builds one JavaScriptAction per
 * stored bundle, while the static instance has no JsAction and acts as the editor for new scripts.
 * runActionSync handles the save, delete and execute buttons. runActionAsync evaluates args "js"
 * in a script context that exposes the session controller and the form arguments.
 */
package valdator.roi.statistic.action;

import valdator.commons.forms.FormItem;
import valdator.commons.statistic.CoreStatistic;
import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.SystemAction;
import valdator.commons.statistic.SystemTaskException;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.metadb.common.MetaDbAccessor;
import valdator.roi.metadb.util.MetaDbUtil;
import valdator.roi.scripting.EngineContext;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class JavaScriptAction extends SystemAction {

    private static final String JAVA_SCRIPT_ACTION = "JavaScriptAction";

    /**
     * In-memory copy of one stored script; nodeName is the MetaDb key segment and prettyName is
     * the label shown to users.
     */
    private static class JsAction {

        boolean readOnly;
        private String nodeName;
        private String prettyName;
        /**
         * Starts as the template, so an action that was never loaded still has a script.
         */
        private String script = DEFAULT_JS;

        private JsAction(String nodeName) {
            prettyName = nodeName;
            // The key is derived from the display name, so two names that normalize to the same
            // identifier address the same bundle; the outer save checks exists() for this case.
            this.nodeName = Statistic.normalizeIdentifier(nodeName);
        }

        private String getMetaPath() {
            return METADB_BASE_KEY + "/" + nodeName;
        }

        private boolean exists() {
            MetaDbAccessor mdba = new MetaDbAccessor(JAVA_SCRIPT_ACTION);
            return mdba.bundleExists(getMetaPath());
        }

        private void load() {
            MetaDbAccessor mdba = new MetaDbAccessor(JAVA_SCRIPT_ACTION);
            try (MetaDbUtil mdu = mdba.getReadUtil(getMetaPath())) {
                script = mdu.getString("js", DEFAULT_JS);
                // Unlike the script, a missing name becomes null here rather than a default.
                prettyName = mdu.getString("name", null);
                readOnly = mdu.getBoolean("readOnly", false);
            }
        }

        private void save() {
            MetaDbAccessor mdba = new MetaDbAccessor(JAVA_SCRIPT_ACTION);
            try (MetaDbUtil mdu = mdba.getWriteUtil(getMetaPath())) {
                mdu.setString("name", prettyName);
                mdu.setString("js", script);
                mdu.setBoolean("readOnly", readOnly);
                // Nothing is persisted until commit is called on the write utility.
                mdu.commit();
            }
        }

        /**
         * Form values overwrite the fields; a missing "name" or "js" becomes null, and an absent
         * "readOnly" becomes false.
         */
        public void setFromConfig(Map<String, Object> conf) {
            prettyName = (String) conf.get("name");
            script = (String) conf.get("js");
            if (conf.get("readOnly") == null) {
                readOnly = false;
            } else {
                readOnly = (Boolean) conf.get("readOnly");
            }
        }
    }

    /**
     * Root action with no JsAction: its form creates new scripts, and delete redirects to it.
     */
    private static final Statistic instance = new JavaScriptAction(
            CoreStatistic.getInstance().getGroup("Actions")
    );

    public static final String METADB_BASE_KEY = "MAIN_MODULE_MANAGEMENT/roi/control/statistic/js";

    /**
     * Template shown in the editor for a new script; its header declares the sc and args globals
     * that runActionAsync binds.
     */
    public static final String DEFAULT_JS = "/* global sc, args */\n" + "\n" + "let objects = require('common/objects');\n\n";

    /**
     * Each call reads every bundle under METADB_BASE_KEY and constructs one JavaScriptAction per
     * bundle with the "Actions" group as parent, then returns the editor instance.
     */
    public static final Statistic getInstance() {
        MetaDbAccessor mdba = new MetaDbAccessor(JAVA_SCRIPT_ACTION);
        try (MetaDbUtil mdu = mdba.getReadUtil(METADB_BASE_KEY);) {
            List<String> jsList = mdu.listBundles("");
            if (jsList != null) {
                Statistic group = CoreStatistic.getInstance().getGroup("Actions");
                for (String jsName : jsList) {
                    try (MetaDbUtil itemUtil = mdba.getReadUtil(METADB_BASE_KEY + '/' + jsName)) {
                        // Falls back to the bundle name when no "name" was stored.
                        String prettyName = itemUtil.getString("name", jsName);
                        // JsAction derives its key by normalizing this display name, and the
                        // constructor below loads the bundle.
                        new JavaScriptAction(group, new JsAction(prettyName));
                    }
                }
            }
        }
        return instance;
    }

    private JsAction action;

    protected JavaScriptAction(Statistic parent) {
        super(parent);
    }

    /**
     * Loads at once so the description and form show the stored script.
     */
    protected JavaScriptAction(Statistic parent, JsAction action) {
        super(action.prettyName, parent);
        this.action = action;
        this.action.load();
    }

    @Override
    public String getDescription() {
        if (action == null) {
            return "JavaScript action";
        }
        return "JavaScript action: " + action.nodeName;
    }

    @Override
    public String getShortDescription() {
        if (action == null) {
            return "JS action";
        }
        return "JS: " + action.nodeName;
    }

    @Override
    public Map<String, Object> getPropertyMap(int rc, int depth) {
        if (action != null) {
            // Reloads on every property read so the shown data matches what is currently stored.
            action.load();
        }
        return super.getPropertyMap(rc, depth);
    }

    @Override
    public Collection<FormItem> formCreate(Map<String, Object> formData) {
        FormItem.Collection fields = new FormItem.Collection();

        boolean readOnly;
        String js;

        // New script: a name field plus the template. A stored script gets no name field, so an
        // update from its form sends no name, and save keeps the old one.
        if (action == null) {
            readOnly = false;
            js = DEFAULT_JS;

            fields.stringField("name")
                    .title("Name")
                    .description("Script Name")
                    .readOnly(readOnly)
                    .allowBlank(false)
                    .add();
        } else {
            readOnly = action.readOnly;
            js = action.script;
        }

        fields.scriptField("js")
                .title("JavaScript")
                .description("JavaScript Code")
                .value(js)
                .readOnly(readOnly)
                .allowBlank(false)
                .add();

        if (action == null) {
            fields.button("execute")
                    .description("Execute")
                    .add();

            fields.button("save")
                    .description("Save as new action")
                    .add();
        } else {
            // A read-only stored script gets no buttons, only the locked script view.
            if (!readOnly) {
                fields.button("execute")
                        .description("Save and execute")
                        .add();

                fields.button("save")
                        .description("Update action")
                        .add();

                fields.button("delete")
                        .description("Delete action")
                        .add();
            }
        }

        return fields.getCollection();
    }

    @Override
    public boolean runActionSync(Map<String, Object> args) throws SystemTaskException {
        try {
            String button = (String) args.get("buttonId");

            if (button == null) {
                return false;
            }

            clearLog();

            if (isButton("execute", args)) {
                // For a stored action, missing "js" and "name" are taken from it so runActionAsync
                // always finds both; an editable action is saved first, so executing also stores
                // the edits.
                if (action != null) {
                    if (args.get("js") == null) {
                        args.put("js", action.script);
                    }

                    if (args.get("name") == null) {
                        args.put("name", action.prettyName);
                    }

                    if (action.readOnly == false) {
                        save(args);
                    }
                }
                // Execute is the only branch that returns true; save, delete and unknown buttons
                // fall through to false.
                return true;
            } else {
                if (isButton("save", args)) {
                    save(args);
                } else {
                    if (isButton("delete", args)) {
                        delete();
                    }
                }
            }
        } catch (Exception e) {
            // Errors are logged, not thrown.
            error(e);
        }

        return false;
    }

    @Override
    public void runActionAsync(Map<String, Object> args) throws SystemTaskException {
        try {
            info("Executing JavaScript");
            // The controller name carries the script name, e.g. "SystemStatistic.JS.cleanup" for a
            // script named cleanup.
            SessionController sessionController = SessionControllerAdmin.getSessionControllerAdmin("SystemStatistic.JS." + args.get("name"));
            EngineContext context = new EngineContext(false, sessionController);
            // The same controller is bound under four names, so scripts may use either the long or
            // the short form.
            context.put("sessionController", sessionController);
            context.put("sc", sessionController);
            context.put("sessionControllerAdmin", sessionController);
            context.put("sca", sessionController);
            context.put("args", args);

            long time = System.currentTimeMillis();
            // Concatenating with "" turns the argument into a String; only the eval call is timed.
            Object result = context.eval(args.get("js") + "");
            time = System.currentTimeMillis() - time;
            info("Execution finished in " + time + " ms");
            // A script that yields nothing is reported as an empty result.
            if (result == null) {
                result = "";
            }
            info().detail(result.toString()).send("Result");
            info().send("Finished");
        } catch (Exception e) {
            error(e);
            // Unlike runActionSync, failures are rethrown after logging.
            throw new SystemTaskException("", e);
        }
    }

    /**
     * With no JsAction this is the editor and creates a new bundle; otherwise it updates the
     * current one.
     */
    private final void save(Map<String, Object> conf) {
        if (action == null) {
            JsAction newAction = new JsAction((String) conf.get("name"));
            // A second script whose name normalizes to an existing key is refused.
            if (newAction.exists()) {
                error("Action name " + newAction.nodeName + " already exists, choose another name");
            } else {
                newAction.setFromConfig(conf);
                newAction.save();
                Statistic group = CoreStatistic.getInstance().getGroup("Actions");
                // Registers the new script under "Actions" and redirects to it; the message goes
                // to the editor's log via instance.
                Statistic newStat = new JavaScriptAction(group, newAction);
                setStatisticRedirectionName(newStat.getName());
                instance.info("Action " + newAction.nodeName + " saved");
            }
        } else {
            String prettyName = action.prettyName;
            action.setFromConfig(conf);
            // A null name means the form sent none, so the old name is kept.
            if (action.prettyName == null) {
                action.prettyName = prettyName;
            }
            action.save();
            info("Action " + action.nodeName + " updated");
        }
    }

    private final void delete() {
        MetaDbAccessor mdba = new MetaDbAccessor(JAVA_SCRIPT_ACTION);
        // Removes the bundle by its key under the base path, then detaches this action; the
        // message goes to the editor's log, since this action is gone.
        try (MetaDbUtil mdu = mdba.getWriteUtil(METADB_BASE_KEY)) {
            mdu.delete(action.nodeName);
            mdu.commit();
        }
        removeFromParent();
        setStatisticRedirectionName(instance.getName());
        instance.info("Action " + action.nodeName + " deleted");
    }

}
