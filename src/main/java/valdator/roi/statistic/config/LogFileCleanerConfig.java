/*
 * Builds the admin form for the log file cleanup cron job, whose four fields are each bound to a
 * key under BASE_KEY through a MetaDbSource. formCreate rebuilds the field collection and keeps it
 * in the form field. On "save", formButton hands the submitted values to that same collection, so
 * formCreate must have run before any save. The two day counts are read first and set as the
 * initial values of their fields.
 */
package valdator.roi.statistic.config;

import valdator.commons.forms.FormItem;
import valdator.commons.statistic.CoreStatistic;
import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.SystemConfig;
import valdator.roi.metadb.common.MetaDbAccessor;
import valdator.roi.metadb.util.MetaDbUtil;
import valdator.roi.statistic.MetaDbSource;

import java.util.Collection;
import java.util.Map;

public class LogFileCleanerConfig extends SystemConfig {

    private static final String BASE_KEY = "MAIN_MODULE_MANAGEMENT/cronjob/control/LogFileCleanupService";

    private static final LogFileCleanerConfig instance = new LogFileCleanerConfig(CoreStatistic.getInstance().getGroup("Configurations"));

    /**
     * Set only by formCreate and replaced on each call; formButton stores values through whichever
     * collection was built last.
     */
    private FormItem.Collection form;

    protected LogFileCleanerConfig(Statistic parent)
    {
        super(parent);
    }

    public static LogFileCleanerConfig getInstance()
    {
        return instance;
    }

    @Override
    public String getDescription() {
        return "Configures automatic cleanup of server log files.";
    }

    @Override
    public String getShortDescription() {
        return "Log cleanup configuration";
    }

    @Override
    public void formButton(Map<String, Object> args) {
        if (isButton("save", args)) {
            // Before any formCreate call, form is still null, so a save at that point throws
            // NullPointerException.
            form.storeValues(args);
        }
    }

    @Override
    public Collection<FormItem> formCreate(Map<String, Object> formData) {
        // The formData argument is not used; initial values come from the read below or from each
        // field's data source.
        form = new FormItem.Collection();

        long daysBeforeArchive;
        long daysBeforeDelete;

        // The read util is closed by try-with-resources as soon as both numbers are read, before
        // any field is built.
        try (MetaDbUtil mdbu = new MetaDbAccessor(getName()).getReadUtil(BASE_KEY)) {
            // The second argument is the fallback, so with nothing stored the form shows 7 days to
            // archive and 14 days to delete.
            daysBeforeArchive = mdbu.getLong("DaysBeforeArchive", 7);
            daysBeforeDelete = mdbu.getLong("DaysBeforeDelete", 14);
        }

        // Enabled and CronTime get no explicit value here, unlike the two day fields, which get
        // the numbers read above.
        form.boolField("enabled") //
                .title("Enabled") //
                .dataSource(new MetaDbSource(BASE_KEY, "Enabled")) //
                .description("Enable this cron job.") //
                .add();

        form.intField("daysBeforeArchive") //
                .title("Days before archiving") //
                .dataSource(new MetaDbSource(BASE_KEY, "DaysBeforeArchive")) //
                .value(daysBeforeArchive) //
                .description("The number of days to elapse before a log file is archived.") //
                .allowBlank(true) //
                .add();

        form.intField("daysBeforeDelete") //
                .title("Days before deleting") //
                .dataSource(new MetaDbSource(BASE_KEY, "DaysBeforeDelete")) //
                .value(daysBeforeDelete) //
                .description("The number of days to elapse before a log file or archive is deleted.") //
                .allowBlank(true) //
                .add();

        // This is the only field that may not be left blank; both day fields accept a blank value.
        form.stringField("cronTime") //
                .title("Cron time") //
                .dataSource(new MetaDbSource(BASE_KEY, "CronTime")) //
                .description("Specify the cron time for this job.") //
                .allowBlank(false) //
                .add();

        return form.getCollection();
    }
}
