/*
 * Builds the admin form that turns server modules on and off, behind two license confirmation
 * boxes. formLoad fills a map with each module's current state and probes for the GhostScript and
 * ImageMagick tools, storing the results in haveGS and haveIM. formCreate reads those flags to
 * show warnings and to lock the Preview box, so formLoad must run before formCreate for them to be
 * current. formUpdate keeps the map consistent as boxes change: checking a module checks what it
 * needs, unchecking one unchecks what needs it, and the two license boxes exclude each other.
 * formButton writes every module's Active flag under BASE_KEY only when a license box is set.
 */
package valdator.roi.statistic.config;

import valdator.commons.forms.FormItem;
import valdator.commons.server.ServiceUtils;
import valdator.commons.statistic.CoreStatistic;
import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.SystemConfig;
import valdator.commons.statistic.SystemStatistic;
import valdator.commons.system.ExternalApplication;
import valdator.commons.system.ModuleManagement;
import valdator.roi.common.VersionInfo;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.MetaDbSuperCache;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.metadb.util.MetaDbUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class ModuleActivationConfig extends SystemConfig {

    /**
     * Must stay above the instance field: static initializers run in textual order, and the
     * instance constructor call uses stat.
     */
    private static final SystemStatistic stat = CoreStatistic.getInstance();

    private static final ModuleActivationConfig instance = new ModuleActivationConfig(stat.getGroup("Configurations"));

    private static final String BASE_KEY = "MAIN_MODULE_MANAGEMENT/roi/control/modules";

    public static ModuleActivationConfig getInstance() {
        return instance;
    }

    protected ModuleActivationConfig(Statistic parent) {
        super(parent);
        // The check waits until the server has started; without valdator core pro this form is taken
        // out of its group.
        ServiceUtils.whenStarted(() -> {
            if (!VersionInfo.isValdatorCoreProInstalled()) {
                removeFromParent();
            }
        });
    }

    @Override
    public String getDescription() {
        return "Manage active modules";
    }

    @Override
    public String getShortDescription() {
        return "Active modules";
    }

    private static final String FULL_LICENSE = "isFullLicense";
    private static final String TEST_LICENSE = "isTestLicense";

    /**
     * One admin session controller per instance, named after the runtime class; connect,
     * allowUncheck and formButton all use it.
     */
    private final SessionController sessionController = SessionControllerAdmin.getSessionControllerAdmin(this.getClass().getName());
    /**
     * Written only by formLoad and false until it runs, so a formCreate before any formLoad shows
     * both warnings and makes Preview read-only.
     */
    private boolean haveGS, haveIM;

    private void connect() throws Exception {
        sessionController.reconnectIfNeeded();
    }

    /**
     * Marks a module's dependencies first, depth-first, and then the module itself; with A needing
     * B and B needing C, checking A sets C, B and then A to true. Nothing records visited modules,
     * so the recursion ends only when the dependency graph has no cycles.
     */
    private void check(String module, Map<String, Object> formData) {
        Set<String> dependencies = ModuleManagement.getDependencies(module);
        if (dependencies != null) {
            for (String dependency : dependencies) {
                check(dependency, formData);
            }
        }
        formData.put(module, true);
    }

    /**
     * Mirrors check through reverse dependencies; with A needing B and B needing C, unchecking C
     * sets A, B and then C to false.
     */
    private void uncheck(String module, Map<String, Object> formData) {
        Set<String> reverseDependencies = ModuleManagement.getReverseDependencies(module);
        if (reverseDependencies != null) {
            for (String dependsOn : reverseDependencies) {
                uncheck(dependsOn, formData);
            }
        }
        formData.put(module, false);
    }

    /**
     * Joins the display names of the direct dependencies with ", ", or returns "" when there are
     * none, which formCreate turns into no long description.
     */
    private String getDependencies(String module) {
        Set<String> dependencies = ModuleManagement.getDependencies(module);
        if (dependencies == null) {
            return "";
        }
        return dependencies.stream().map(key -> ModuleManagement.getDisplayName(key)).collect(Collectors.joining(", "));
    }

    /**
     * Decides whether a module's box is editable. Storage only when no backend configuration
     * bundles exist; StorageContainerBackend only when no configured backend names the Solr driver
     * class; Preview only when both tools were found; any other module always. A false result
     * makes the box read-only in both directions.
     */
    private boolean allowUncheck(String module) {
        if ("Storage".equals(module)) {
            String[] bundle = MetaDbSuperCache.listSimplePropertyBundles(sessionController, "MAIN_MODULE_MANAGEMENT/backend/configurations");
            // A null array and an empty array both count as no backend configurations.
            return bundle == null || bundle.length == 0;
        } else if ("StorageContainerBackend".equals(module)) {
            boolean active = false;
            String base = "MAIN_MODULE_MANAGEMENT/backend/configurations";
            String[] bundle = MetaDbSuperCache.listSimplePropertyBundles(sessionController, base);
            if (bundle != null) {
                for (String entry : bundle) {
                    String driverClass = MetaDbSuperCache.getSimplePropertyValue(sessionController, base + "/" + entry + "/DriverClass");
                    // Stops at the first entry whose DriverClass matches, so one Solr backend
                    // among many is enough to lock the box.
                    if (driverClass != null && driverClass.equals("valdator.backendcontainer.drivers.SolrBackendDriver")) {
                        active = true;
                        break;
                    }
                }
            }
            return !active;
        } else if ("Preview".equals(module)) {
            return haveGS && haveIM;
        }
        return true;
    }

    @Override
    public Map<String, Object> formLoad() {
        Map<String, Object> formData = new HashMap<>();
        // Both license boxes start unchecked on every load, so the user has to confirm again
        // before each save.
        formData.put(FULL_LICENSE, false);
        formData.put(TEST_LICENSE, false);

        try {
            // A failure while connecting or reading stops the loop, leaving later modules without
            // an entry; the error is logged and the partial map is still returned.
            connect();

            for (String module : ModuleManagement.getMetaDbNames()) {
                formData.put(module, InstallUtil.isModuleActive(module, false));
            }
            stat.info("Analysed active modules");
        } catch (Exception e) {
            stat.error(e);
        }

        try {
            // A path of null means the tool was not found, and any exception from the probe counts
            // the same way.
            haveGS = ExternalApplication.getToolPath("GHOSTSCRIPT") != null;
            haveIM = ExternalApplication.getToolPath("IMAGEMAGICK") != null;
        } catch (Exception e) {
            haveGS = false;
            haveIM = false;
        }

        return formData;
    }

    @Override
    public Collection<FormItem> formCreate(Map<String, Object> formData) {

        // Copied into a new ArrayList so that sorting does not reorder the list held by
        // ModuleManagement; compareTo on display names is case-sensitive.
        List<String> sortedNames = new ArrayList<>(ModuleManagement.getMetaDbNames());
        sortedNames.sort((l, r) -> ModuleManagement.getDisplayName(l).compareTo(ModuleManagement.getDisplayName(r)));

        FormItem.Collection fields = new FormItem.Collection(formData);
        fields.boolField(FULL_LICENSE) //
                .title("Licensed") //
                .description("By checking this field I confirm that I own a valid license for all activated modules.") //
                .add();

        fields.boolField(TEST_LICENSE) //
                .title("Test License") //
                .description(
                        "By checking this field I confirm that this server is used only for testing or development, " +
                                "not in a production environment and that I have accepted the testing license terms which can be found using the link below.") //
                .add();

        fields.staticField("static1") //
                .title("Testing License Terms") //
                .value("These are the license terms for testing valdator core") //
                .link(getSupportLink("testlicense"), "Testing license terms") //
                .add();

        // The warning appears only when the tool is missing, and allowUncheck then locks the
        // Preview box for the same reason.
        if (!haveGS) {
            fields.staticField("noGS") //
                    .title("GhostScript not installed") //
                    .value(
                            "<span style='color:red'>GhostScript is not installed on this server. " +
                                    "GhostScript is required for module 'Preview'. Option 'Preview' will not be available.</span>") //
                    .add();
        }

        if (!haveIM) {
            fields.staticField("noIM") //
                    .title("ImageMagick not installed") //
                    .value(
                            "<span style='color:red'>ImageMagick is not installed on this server. " +
                                    "ImageMagick is required for module 'Preview'. Option 'Preview' will not be available.</span>") //
                    .add();
        }

        for (String module : sortedNames) {
            String friendlyName = ModuleManagement.getDisplayName(module);
            String desc = "Activate module " + friendlyName;

            String dep = getDependencies(module);

            fields.boolField(module) //
                    .title(friendlyName) //
                    .description(desc) //
                    .longDescription(dep.isEmpty() ? null : ("Depends on " + dep)) //
                    .readOnly(!allowUncheck(module)) //
                    .add();
        }

        return fields.getCollection();
    }

    @Override
    public boolean formUpdate(String key, Object value, Map<String, Object> formData) {

        // Every field that formCreate makes editable is a boolean box, so the value is unboxed
        // directly.
        boolean isActive = (Boolean) value;

        if (key.equals(FULL_LICENSE)) {
            // Mutually exclusive with test
            if (isActive) {
                formData.put(TEST_LICENSE, false);
            }
        } else if (key.equals(TEST_LICENSE)) {
            // Mutually exclusive with full license
            if (isActive) {
                formData.put(FULL_LICENSE, false);
            }
        } else if (isActive) {
            check(key, formData);
        } else {
            uncheck(key, formData);
        }
        // Returns true in every branch.
        return true;
    }

    @Override
    public void formButton(Map<String, Object> args) {

        try {

            if (!isButton("save", args)) {
                return;
            }

            // Unboxing a missing license entry throws NullPointerException, which the catch below
            // reports.
            boolean fullLicense = (Boolean) args.get(FULL_LICENSE);
            boolean testLicense = (Boolean) args.get(TEST_LICENSE);

            // Either confirmation is enough; with neither, nothing is written and the user only
            // gets a prompt.
            if (fullLicense || testLicense) {
                connect();

                try (MetaDbUtil mdbUtils = new MetaDbUtil(sessionController, BASE_KEY)) {
                    List<String> names = ModuleManagement.getMetaDbNames();

                    // Walks every submitted entry but writes only keys that are module names,
                    // skipping the license and static fields; each is stored as "<module>/Active"
                    // under BASE_KEY.
                    for (Map.Entry<String, Object> entry : args.entrySet()) {
                        if (names.contains(entry.getKey())) {
                            mdbUtils.setBoolean(entry.getKey() + "/Active", (Boolean) entry.getValue());
                        }
                    }
                    // One commit covers all modules, after which try-with-resources closes the
                    // util.
                    mdbUtils.commit();
                }

                // Runs after the commit on every licensed save, whether or not Preview changed.
                InstallUtil.applyPreviewStandardSettings(sessionController);

                setPromptAfterAction("The server must be restarted for the changes to take effect!");
            } else {
                setPromptAfterAction("You have to accept the license terms before changing this configuration.");
            }
        } catch (Exception e) {
            error(e);
        }
    }

}
