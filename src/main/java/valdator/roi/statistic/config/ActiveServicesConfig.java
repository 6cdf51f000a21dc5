/*
 * Presents an admin form with two on/off switches, each backed by an "Active" flag under its own
 * MetaDb path. formLoad reads both flags into a map keyed by the form field names. formCreate
 * builds matching boolean fields from that map, and formButton writes both values back when "save"
 * is pressed. NAME_EA and NAME_PD are the keys shared by all three methods, so renaming a field
 * means changing it in every one of them. One instance is created when the class loads and is
 * attached to the "Configurations" statistic group.
 */
package valdator.roi.statistic.config;

import valdator.commons.forms.FormItem;
import valdator.commons.statistic.CoreStatistic;
import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.SystemConfig;
import valdator.commons.statistic.SystemStatistic;
import valdator.roi.ejb.common.MetaDbSuperCache;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.metadb.util.MetaDbUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ActiveServicesConfig extends SystemConfig {

    private static final String NAME_EA = "eventAssistance";

    private static final String PATH_EA = "MAIN_MODULE_MANAGEMENT/roi/control/eventassistance/";

    private static final String NAME_PD = "pathDate";

    private static final String PATH_PD = "MAIN_MODULE_MANAGEMENT/roi/control/pathdate/";

    private static final String ACTIVE = "Active";


    /**
     * Static fields initialize in textual order, and the instance below calls stat.getGroup, so
     * this line must stay above it or the class fails to load with a NullPointerException.
     */
    private static final SystemStatistic stat = CoreStatistic.getInstance();

    private static final ActiveServicesConfig instance = new ActiveServicesConfig(stat.getGroup("Configurations"));

    public static ActiveServicesConfig getInstance()
    {
        return instance;
    }

    protected ActiveServicesConfig(Statistic parent)
    {
        super(parent);
    }

    /**
     * Looks the controller up again on every call instead of holding it in a field; each form
     * method calls this once and reuses the result for that call.
     */
    private SessionController getSc()
    {
        return SessionControllerAdmin.getService(ActiveServicesConfig.class);
    }

    @Override
    public String getDescription() {
        return "Manage active services";
    }

    @Override
    public String getShortDescription() {
        return "Active services";
    }

    @Override
    public Map<String, Object> formLoad() {

        SessionController sc = getSc();

        Map<String, Object> formData = new HashMap<>();

        // The full key joins the path and flag name, for example
        // "MAIN_MODULE_MANAGEMENT/roi/control/eventassistance/Active", and the form receives
        // whatever isTrue reports for it.
        formData.put(NAME_EA, MetaDbSuperCache.isTrue(sc, PATH_EA + ACTIVE));
        formData.put(NAME_PD, MetaDbSuperCache.isTrue(sc, PATH_PD + ACTIVE));

        return formData;
    }

    @Override
    public Collection<FormItem> formCreate(Map<String, Object> formData) {

        FormItem.Collection fields = new FormItem.Collection(formData);

        fields.boolField(NAME_EA) //
                .title("Event Assistance") //
                .description(
                        "The Event Assistance service is used by desk4web to notify users about new or updated objects that concern them, " +
                        "either because they subscribed to a parent folder's updates or because the object is directed at them like a note or workflow activity.") //
                .add();

        fields.boolField(NAME_PD) //
                .title("Path Date") //
                .description(
                        "The Path Date service propagates changes to a folder's contents upwards. " +
                        "The results are used by the WebDAV server, the ContentChange service and specialized Time-Phased Actions.") //
                .add();

        return fields.getCollection();
    }

    @Override
    public void formButton(Map<String, Object> args) {

        try
        {
            if (isButton("save", args))
            {
                SessionController sc = getSc();

                // Each service gets its own MetaDbUtil opened on its own base path, so "Active" is
                // resolved relative to that path; try-with-resources closes it right after the
                // commit.
                try (MetaDbUtil util = new MetaDbUtil(sc, PATH_EA))
                {
                    // A value of a type other than Boolean throws ClassCastException here, which
                    // the outer catch reports; if the second block fails, the first service's
                    // value is already committed.
                    util.setBoolean(ACTIVE, (Boolean) args.get(NAME_EA));
                    util.commit();
                }

                try (MetaDbUtil util = new MetaDbUtil(sc, PATH_PD))
                {
                    util.setBoolean(ACTIVE, (Boolean) args.get(NAME_PD));
                    util.commit();
                }
            }
        }
        catch (Exception e)
        {
            // Any failure, whether in the lookup, the write or the commit, goes to the inherited
            // error() and is not rethrown, so formButton returns normally.
            error(e);
        }
    }

}
