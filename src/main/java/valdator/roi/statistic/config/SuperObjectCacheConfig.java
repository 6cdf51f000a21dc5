/*
 * Exposes one setting, the SuperObjectCache size, stored as CacheSize under BASE_KEY through a
 * MetaDbSource. formCreate builds the one-field collection and keeps it in form. On "save",
 * formButton stores the values through that collection and zeroes
 * SuperObjectClientCachedBean.cacheCheckTime. formButton therefore depends on formCreate having
 * run first.
 */
package valdator.roi.statistic.config;

import valdator.commons.forms.FormItem;
import valdator.commons.statistic.CoreStatistic;
import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.SystemConfig;
import valdator.roi.ejb.client.beans.SuperObjectClientCachedBean;
import valdator.roi.statistic.MetaDbSource;

import java.util.Collection;
import java.util.Map;

public class SuperObjectCacheConfig extends SystemConfig {

    private static final SuperObjectCacheConfig instance = new SuperObjectCacheConfig(CoreStatistic.getInstance().getGroup("Configurations"));

    private static final String BASE_KEY = "MAIN_MODULE_MANAGEMENT/roi/control/superobjectcache";

    /**
     * Null until formCreate runs and replaced on each call; formButton uses whichever collection
     * was built last.
     */
    private FormItem.Collection form;

    protected SuperObjectCacheConfig(Statistic parent)
    {
        super(parent);
    }

    public static SuperObjectCacheConfig getInstance()
    {
        return instance;
    }

    @Override
    public String getDescription() {
        return "SuperObjectCache configuration: increases the performance of valdator core. Objects are cached in memory.";
    }

    @Override
    public String getShortDescription() {
        return "SuperObjectCache configuration";
    }

    @Override
    public void formButton(Map<String, Object> args) {
        if (isButton("save", args)) {
            form.storeValues(args);
            SuperObjectClientCachedBean.cacheCheckTime = 0; // Force refresh
        }
    }

    @Override
    public Collection<FormItem> formCreate(Map<String, Object> formData) {
        // The formData argument is not used; the field's value comes from its data source.
        form = new FormItem.Collection();

        // A text field rather than a number field, so the form accepts any non-blank string. The
        // description's figure of 10000 objects in about 50 MB works out to roughly 5 KB per
        // object.
        form.stringField("cacheSize") //
                .dataSource(new MetaDbSource(BASE_KEY, "CacheSize")) //
                .description("SuperObjectCache size (amount of objects to cache, 10000 Objects need about 50 MB JVM RAM)") //
                .allowBlank(false) //
                .add();

        return form.getCollection();
    }
}
