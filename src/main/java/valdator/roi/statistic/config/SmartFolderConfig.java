/*
 * Edits smart folder settings stored under BASE_KEY: item limits, purge times and lifetimes for
 * two caches, a general cache lifetime, a row limit and an optional translation file. formLoad
 * reads each stored value, with a default, into a map keyed by form field names that differ from
 * the MetaDb keys. formCreate builds matching fields from that map, and formButton writes them
 * back on "save". The form takes itself out of its group after server start when the SmartFolder
 * module is not active.
 */
package valdator.roi.statistic.config;

import valdator.commons.forms.FormItem;
import valdator.commons.server.ServiceUtils;
import valdator.commons.statistic.CoreStatistic;
import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.SystemConfig;
import valdator.commons.statistic.SystemStatistic;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.metadb.util.MetaDbUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class SmartFolderConfig extends SystemConfig {

    private static final SystemStatistic stat = CoreStatistic.getInstance();

    private static final SmartFolderConfig instance = new SmartFolderConfig(stat.getGroup("Configurations"));

    public static SmartFolderConfig getInstance() {
        return instance;
    }

    protected SmartFolderConfig(Statistic parent) {
        super(parent);
        ServiceUtils.whenStarted(() -> {
            // Checked only once the server has started.
            if (!InstallUtil.isModuleActive("SmartFolder"))
                removeFromParent();
        });
    }

    private static final String BASE_KEY = "MAIN_MODULE_MANAGEMENT/asf";

    private final SessionController sessionController = SessionControllerAdmin.getSessionControllerAdmin(this.getClass().getName());

    @Override
    public String getDescription() {
        return "valdator smart folder";
    }

    @Override
    public String getShortDescription() {
        return "smart folder";
    }

    @Override
    public Map<String, Object> formLoad() {
        Map<String, Object> settings = new HashMap<>();

        // Opened on BASE_KEY, so every key below is relative to it; the util is closed explicitly
        // once all reads are done.
        MetaDbUtil mdbUtils = new MetaDbUtil(sessionController, BASE_KEY);
        // Form keys and MetaDb keys differ (for example "cacheLifetime" maps to "cache_lifetime"),
        // and formButton must use the same pairs. Defaults apply when nothing is stored: 30
        // seconds and 500 rows.
        settings.put("cacheLifetime", mdbUtils.getInt("cache_lifetime", 30));
        settings.put("maxRow", mdbUtils.getInt("max_row", 500));
        // The same subkey that formButton writes the file path to; there is no default, so with no
        // translation configured the value is null.
        settings.put("translation", mdbUtils.getString("translation/PathOrId"));
        settings.put("configurationMaxItems", mdbUtils.getInt("maxCacheConfigurationEntries", 1000));
        settings.put("configurationPurgeTime", mdbUtils.getInt("maxCacheConfigurationPurgeTime", 5000));
        // The default of 36000000 milliseconds is 36000 seconds, which is 10 hours; the purge-time
        // default of 5000 milliseconds is 5 seconds.
        settings.put("configurationCacheLifetime", mdbUtils.getInt("maxCacheConfigurationLifeTime", 36000000));
        settings.put("metaDatesMaxItems", mdbUtils.getInt("maxCacheMetaDatesEntries", 1000));
        settings.put("metaDatesPurgeTime", mdbUtils.getInt("maxCacheMetaDatesPurgeTime", 5000));
        settings.put("metaDatesCacheLifetime", mdbUtils.getInt("maxCacheMetaDatesLifeTime", 36000000));
        mdbUtils.close();

        return settings;
    }

    @Override
    public Collection<FormItem> formCreate(Map<String, Object> formData) {
        FormItem.Collection fields = new FormItem.Collection(formData);

        fields.intField("configurationMaxItems").description("Max items of folder configurations held in the cache").title("Max FolderDescription items")
                .allowBlank(false).add();

        fields.intField("configurationPurgeTime") //
                .description("Max time of purging folder configurations from the cache in milliseconds") //
                .title("Max FolderDescription purge time") //
                .allowBlank(false) //
                .add();

        fields.intField("configurationCacheLifetime") //
                .description("Max life time of folder configuration cache entries in milliseconds") //
                .title("Max FolderDescription cache entry life time") //
                .allowBlank(false) //
                .add();

        fields.intField("metaDatesMaxItems").description("Max items of meta date definitions held in the cache").title("Max meta date definitions")
                .allowBlank(false).add();

        fields.intField("metaDatesPurgeTime") //
                .description("Max time of purging meta date definitions from the cache in milliseconds") //
                .title("Max meta date definition purge time") //
                .allowBlank(false) //
                .add();

        fields.intField("metaDatesCacheLifetime") //
                .description("Max life time of meta date definition cache entries in milliseconds") //
                .title("Max meta date definition cache entry life time") //
                .allowBlank(false) //
                .add();

        // Unlike the other lifetimes, this one is in seconds.
        fields.intField("cacheLifetime").description("Cache lifetime of the different caches in seconds").title("Cache lifetime").allowBlank(false).add();

        fields.intField("maxRow").description("Maximum of rows/records retrieved from a query within a smart folder").title("Max rows").allowBlank(false)
                .add();

        // The only field that may be left blank; a blank value removes the translation setup on
        // save.
        fields.stringField("translation").description("Global translation file for virtual folder").title("Translation").allowBlank(true).add();

        return fields.getCollection();
    }

    @Override
    public void formButton(Map<String, Object> formData) {
        if (isButton("save", formData)) {
            MetaDbUtil mdbUtils = new MetaDbUtil(sessionController, BASE_KEY);
            // The (int) casts unbox Integer values, so each entry must be present and an Integer;
            // formCreate declares every int field non-blank.
            mdbUtils.setInt("cache_lifetime", (int) formData.get("cacheLifetime"));
            mdbUtils.setInt("max_row", (int) formData.get("maxRow"));
            mdbUtils.setInt("maxCacheConfigurationEntries", (int) formData.get("configurationMaxItems"));
            mdbUtils.setInt("maxCacheConfigurationPurgeTime", (int) formData.get("configurationPurgeTime"));
            mdbUtils.setInt("maxCacheConfigurationLifeTime", (int) formData.get("configurationCacheLifetime"));
            mdbUtils.setInt("maxCacheMetaDatesEntries", (int) formData.get("metaDatesMaxItems"));
            mdbUtils.setInt("maxCacheMetaDatesPurgeTime", (int) formData.get("metaDatesPurgeTime"));
            mdbUtils.setInt("maxCacheMetaDatesLifeTime", (int) formData.get("metaDatesCacheLifetime"));

            // A non-empty path writes a complete CSV handler configuration with fixed settings:
            // semicolon delimiter, UTF-8, header row, double-quote quoting, and case-insensitive,
            // inexact lookup on column "value". A null or empty path deletes the whole translation
            // subtree instead, after which formLoad finds no PathOrId.
            String csvFile = (String) formData.get("translation");
            if (csvFile != null && !csvFile.isEmpty()) {
                mdbUtils.setString("translation/CaseSensitive", "false");
                mdbUtils.setString("translation/Class", "valdator.api.object.data.CsvDataHandler");
                mdbUtils.setString("translation/Delimiter", ";");
                mdbUtils.setString("translation/Encoding", "UTF-8");
                mdbUtils.setString("translation/Exact", "false");
                mdbUtils.setString("translation/PathOrId", csvFile);
                mdbUtils.setString("translation/QueryColumn", "value");
                mdbUtils.setString("translation/Quote", "\"");
                mdbUtils.setString("translation/WithHeader", "true");
            } else {
                mdbUtils.delete("translation");
            }

            // All the writes above take effect in this one commit; nothing is written unless the
            // button is "save".
            mdbUtils.commit();
            mdbUtils.close();
        }
    }

}
