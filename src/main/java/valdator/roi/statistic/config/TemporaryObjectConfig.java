/*
 * Singleton system configuration, registered under the "Configurations" statistic group, that
 * edits one string-array setting stored in the meta database under BASE_KEY plus KEY. formCreate
 * reads the stored array and builds a one-field form from it. formButton writes the submitted
 * array back, but only when the "save" button was pressed. Each call opens and closes its own
 * MetaDbUtil, so no database handle is kept between calls. The form field keeps only the most
 * recently built form.
 */
package valdator.roi.statistic.config;

import valdator.commons.forms.FormItem;
import valdator.commons.statistic.CoreStatistic;
import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.SystemConfig;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.metadb.util.MetaDbUtil;

import java.util.Collection;
import java.util.Map;

public class TemporaryObjectConfig extends SystemConfig
{
    /**
     * Built when the class loads, so CoreStatistic must already be able to supply the
     * "Configurations" group at that point.
     */
    private static final TemporaryObjectConfig instance = new TemporaryObjectConfig(CoreStatistic.getInstance().getGroup("Configurations"));
    private final static String BASE_KEY = "MAIN_MODULE_MANAGEMENT/roi/control/";
    private final static String KEY = "TemporaryFileName";
    private FormItem.Collection form;

    protected TemporaryObjectConfig(Statistic parent)
    {
        super(parent);
    }

    public static TemporaryObjectConfig getInstance()
    {
        return instance;
    }

    @Override
    public String getDescription()
    {
        return "Temporary object configuration: Marks objects within valdator core as temporary. "
                        + "Temporary objects are treadet differently in terms of indexing and automated processing.";
    }

    @Override
    public String getShortDescription()
    {
        return "Temporary object configuration";
    }

    @Override
    public void formButton(Map<String, Object> args)
    {
        if (isButton("save", args))
        {
            // Both methods open the handle with the same "MetaDbSource" session and BASE_KEY, so
            // the value saved here is the one formCreate reads back.
            MetaDbUtil mdu = new MetaDbUtil(SessionControllerAdmin.getSessionControllerAdmin("MetaDbSource"), BASE_KEY);
            // The submitted value is cast to String[], so args must carry KEY as a String array.
            mdu.setStringArray(KEY, (String[]) args.get(KEY));
            // Commit runs before close so that the write is persisted before the handle is
            // released.
            mdu.commit();
            mdu.close();
        }
    }

    @Override
    public Collection<FormItem> formCreate(Map<String, Object> formData)
    {
        MetaDbUtil mdu = new MetaDbUtil(SessionControllerAdmin.getSessionControllerAdmin("MetaDbSource"), BASE_KEY);
        String[] stringArray = mdu.getStringArray(KEY);
        // A null and an empty stored array both end up as an empty array, so the form field never
        // receives null.
        String[] value = new String[0];
        if (stringArray != null && stringArray.length > 0)
        {
            value = stringArray;
        }
        // The handle is closed before the form is built, since the value has already been copied
        // into a local.
        mdu.close();
        form = new FormItem.Collection();
        form.stringArrayField(KEY).value(value)
                        .description("TemporaryFileName (Definition of file names and file name patterns to "
                                                        + "mark these objects as temporary)")
                        .add();
        return form.getCollection();
    }
}
