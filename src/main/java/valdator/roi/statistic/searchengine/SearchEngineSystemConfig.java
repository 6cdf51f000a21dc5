/*
 * Builds the index configuration form from metadb values under BASE_KEY_SEARCH, and on save writes
 * the submitted values back to the same keys. Both formCreate and formButton read the configured
 * search engine (default lucene_1_9). Names starting with lucene_ use the key prefix
 * syncdata/indexer/ and get realtime and export fields; any other engine uses solr/. Each form
 * item name in formCreate must match the args key that formButton reads back. Before saving with
 * export switched on, formButton requires free space at the export path of twice the index size
 * plus 5 GB.
 */
package valdator.roi.statistic.searchengine;

import valdator.commons.forms.FormItem;
import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.SystemConfig;
import valdator.commons.statistic.SystemLink;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.metadb.common.MetaDbAccessor;
import valdator.roi.metadb.util.MetaDbUtil;
import valdator.roi.searchengine.IndexHandlerInterface;
import valdator.roi.searchengine.IndexHelper;
import valdator.roi.statistic.check.IOSizeCheck;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class SearchEngineSystemConfig extends SystemConfig
{
    /**
     * Eager shared instance, created at class load and attached to the search engine statistic's
     * "Configurations" group.
     */
    private static final SearchEngineSystemConfig instance = new SearchEngineSystemConfig(SearchEngineStatistic.getInstance().getGroup("Configurations"));
    /**
     * Base metadb key for every setting read by formCreate and written by formButton, so the two
     * stay aligned.
     */
    private static final String BASE_KEY_SEARCH = "MAIN_MODULE_MANAGEMENT/textindexservice/control";

    protected SearchEngineSystemConfig(Statistic parent)
    {
        super(parent);
    }

    public static SearchEngineSystemConfig  getInstance()
    {
        return instance;
    }

    @Override
    public String getDescription()
    {
        return "Index configuration";
    }

    @Override
    public String getShortDescription()
    {
        return "Index configuration";
    }

    @Override
    public void formButton(Map<String, Object> args)
    {
        try
        {
            // Only the "save" button does anything; any other button leaves the metadb untouched.
            if (isButton("save", args))
            {
                // Check for disk space
                Boolean exportIndex = (Boolean)args.get("exportIndex");
                // A null or false flag skips the space check entirely.
                if (exportIndex != null && exportIndex == true)
                {
                    // Concatenating with "" turns a null path into the string "null" instead of
                    // throwing here.
                    String path = args.get("exportIndexPath") + "";

                    long indexSize = 0;
                    SessionController sessionController = SessionControllerAdmin.getSessionControllerAdmin("SystemStatistic");
                    try (IndexHandlerInterface indexHandler = IndexHelper
                            .getIndexHandler(new DocumentServiceSearchEngineIndexSystemStatistic()))
                    {
                        // The handler is closed by try-with-resources once the size is read.
                        indexSize = indexHandler.getIndexSize(sessionController, null);
                    }

                    File f = new File(path);
                    // The directories are created first because File.getFreeSpace returns 0 for a
                    // path that names no partition, which would always fail the check.
                    f.mkdirs();
                    // Example: a 2 GiB index needs 4 + 5 = 9 GiB, 9663676416 bytes; the message's
                    // integer division truncates, so 9.9 GiB would show as 9 GB.
                    long minSize = indexSize * 2 + 5L * 1024 * 1024 * 1024; // index size * 2 + 5 GB
                    if (f.getFreeSpace() < minSize)
                    {
                        // Thrown before any metadb write, so a failed space check saves nothing;
                        // the outer catch reports it through error.
                        throw new Exception(
                                "Insufficient disk space at " + f.getAbsolutePath() + ", you need at least " + minSize / 1024 / 1024 / 1024 + " GB");
                    }
                }

                MetaDbAccessor mdba = new MetaDbAccessor(getName());
                try (MetaDbUtil mdbu = mdba.getWriteUtil(BASE_KEY_SEARCH))
                {
                    // The args keys match the FormItem names created in formCreate.
                    mdbu.setString("textindexenabled", args.get("indexEnabled").toString());
                    if (args.get("rtIndexEnabled") != null)
                        mdbu.setString("realtimeindexenabled", args.get("rtIndexEnabled").toString());

                    // Read through the write util with the same default as formCreate, so both
                    // pick the same key prefix.
                    String searchEngine = mdbu.getString("SearchEngine", "lucene_1_9");

                    String configPath = "";
                    // Case-insensitive prefix test: "Lucene_2" also takes this branch, and
                    // anything else is treated as solr.
                    if (searchEngine.toLowerCase().startsWith("lucene_"))
                    {
                        configPath = "syncdata/indexer/";
                        mdbu.setString("realtimeindexenabled", args.get("rtIndexEnabled").toString());
                        mdbu.setString(configPath + "DoExportIndexToFS", args.get("exportIndex").toString());

                        // The cast unboxes the flag, so this branch expects exportIndex to be
                        // present for lucene engines.
                        if ((Boolean)args.get("exportIndex"))
                        {
                            String exportIndexPath = args.get("exportIndexPath").toString();
                            mdbu.setString(configPath + "ExportIndexDirectory", exportIndexPath);

                            // The existing "index" IOSizeCheck, if any, is removed before
                            // getInstance is called again with the new export path.
                            IOSizeCheck size = IOSizeCheck.getInstance("index", null);
                            if (size != null)
                                size.removeInstance();
                            IOSizeCheck.getInstance("index", exportIndexPath);

                        }

                    } else
                    {
                        configPath = "solr/";
                    }

                    // These four keys sit under the engine-specific prefix; the two below are
                    // unprefixed and shared by both engines.
                    mdbu.setString(configPath + "MaxDocumentsByTransaction", args.get("documentsPerTransaction").toString());
                    mdbu.setString(configPath + "WaitTime", args.get("minWaitTime").toString());
                    mdbu.setString(configPath + "MaxWaitTime", args.get("maxWaitTime").toString());
                    mdbu.setString(configPath + "GetDocumentTextTimeoutInMS", args.get("docTextTimeout").toString());
                    mdbu.setString("MaxDocumentSizeForContentExtraction", args.get("maxDocSize").toString());
                    mdbu.setString("ValidationLevel", args.get("validationLevel").toString());

                    // Commit is the last step, so an exception from any earlier cast or toString
                    // reaches the catch before it.
                    mdbu.commit();
                }
            }
        } catch (Exception e)
        {
            error(e);
        }
    }

    @Override
    public Collection<FormItem> formCreate(Map<String, Object> formData)
    {
        MetaDbAccessor mdba = new MetaDbAccessor(getName());
        Collection<FormItem> configTypes = new ArrayList<FormItem>();
        // If a read fails, the catch logs it and the items added so far are still returned, giving
        // a partial form.
        try (MetaDbUtil mdbu = mdba.getReadUtil(BASE_KEY_SEARCH))
        {
            FormItem indexEnabled = new FormItem("indexEnabled", mdbu.getBoolean("textindexenabled", true), FormItem.ConfigDataType.BOOL);
            indexEnabled.setDescription("Enable/Disable index function system wide");
            configTypes.add(indexEnabled);

            String searchEngine = mdbu.getString("SearchEngine", "lucene_1_9");
            String text = "The current search engine is: " + searchEngine;
            SystemLink link = new SystemLink();
            link.setDescription("Switch search engine/recreate index");
            link.setLink("/roiwebui/roiwebui_module/tools/RecreateIndex.jsp");
            FormItem engineInfo = new FormItem("engineInfo", text, FormItem.ConfigDataType.STATIC);
            engineInfo.setDescription("Search engine information");
            engineInfo.setLink(link);
            configTypes.add(engineInfo);

            String configPath = "";
            // Only lucene engines get the realtime and export fields, so a solr save carries no
            // such args keys.
            if (searchEngine.toLowerCase().startsWith("lucene_"))
            {
                configPath = "syncdata/indexer/";
                FormItem rtIndexEnabled = new FormItem("rtIndexEnabled", mdbu.getBoolean("realtimeindexenabled", true), FormItem.ConfigDataType.BOOL);
                rtIndexEnabled.setDescription("Enable/Disable realtime index function (only for lucene)");
                configTypes.add(rtIndexEnabled);

                SessionController sessionController = SessionControllerAdmin.getSessionControllerAdmin("SystemStatistic");

                long indexSize = 0;
                try (IndexHandlerInterface indexHandler = IndexHelper
                        .getIndexHandler(new DocumentServiceSearchEngineIndexSystemStatistic()))
                {
                    indexSize = indexHandler.getIndexSize(sessionController, null);
                }
                // Same formula as in formButton, so the size shown in the description matches the
                // size the save check demands.
                long minSize = indexSize * 2 + 5L * 1024 * 1024 * 1024; // index size * 2 + 5 GB

                FormItem exportIndex = new FormItem("exportIndex", mdbu.getBoolean(configPath + "DoExportIndexToFS", false), FormItem.ConfigDataType.BOOL);
                exportIndex.setDescription(
                        "Export index to file system (improves performance, you need at least " + minSize / 1024 / 1024 / 1024 + " GB)");
                configTypes.add(exportIndex);

                FormItem exportIndexPath = new FormItem("exportIndexPath",
                        mdbu.getString(configPath + "ExportIndexDirectory", "/opt/valdator/index/exported_index"), FormItem.ConfigDataType.STRING);
                exportIndexPath.setDescription("Directory to export the index to (the index export will be done in background)");
                configTypes.add(exportIndexPath);
            } else
            {
                configPath = "solr/";
            }

            // Default of 500 documents per transaction when the key is unset.
            FormItem documentsPerTransaction = new FormItem("documentsPerTransaction", mdbu.getLong(configPath + "MaxDocumentsByTransaction", 500),
                    FormItem.ConfigDataType.LONG);
            documentsPerTransaction.setDescription("Amount of documents that should be indexed in one transaction");
            configTypes.add(documentsPerTransaction);

            FormItem minWaitTime = new FormItem("minWaitTime", mdbu.getLong(configPath + "WaitTime", 100), FormItem.ConfigDataType.LONG);
            minWaitTime.setDescription("Minimum time to wait in ms, before starting an indexing run");
            configTypes.add(minWaitTime);

            FormItem maxWaitTime = new FormItem("maxWaitTime", mdbu.getLong(configPath + "MaxWaitTime", 60000), FormItem.ConfigDataType.LONG);
            maxWaitTime.setDescription("Maximum time to wait in ms, before starting an indexing run");
            configTypes.add(maxWaitTime);

            // The default of 900000 ms is 15 minutes.
            FormItem docTextTimeout = new FormItem("docTextTimeout", mdbu.getLong(configPath + "GetDocumentTextTimeoutInMS", 900000),
                    FormItem.ConfigDataType.LONG);
            docTextTimeout.setDescription("Timeout in ms for converting documents to text");
            // The attached expression asks for a timeout above 60000 ms, so one minute itself is
            // rejected.
            docTextTimeout.setValidationJs("v > 60000");
            configTypes.add(docTextTimeout);

            // 20971520 bytes is 20 × 1024 × 1024, i.e. 20 MiB.
            FormItem maxDocSize = new FormItem("maxDocSize", mdbu.getLong("MaxDocumentSizeForContentExtraction", 20971520), FormItem.ConfigDataType.LONG);
            maxDocSize.setDescription(
                    "Size limit (in bytes) for documents whose content should be extracted. If a file is larger, no content will be extracted, to prevent out-of-memory errors. (-1 means unlimited)");
            configTypes.add(maxDocSize);

            FormItem validationLevel = new FormItem("validationLevel", mdbu.getString("ValidationLevel", "lenient"), FormItem.ConfigDataType.STRING);
            validationLevel.setDescription(
                    "Validation level for metadata. Possible values are 'strict' (default when installed with valdator core version >= 9.5.1): Allow no mixed types; 'lenient' (default when installed with valdator core version < 9.5.1): Allow mixed types if automatic conversion is possible, but log a warning; 'none': Allow mixed types if automatic conversion is possible.");
            configTypes.add(validationLevel);

        } catch (Exception e)
        {
            SearchEngineStatistic.getInstance().error(e, "Error loading configuration");
        }
        return configTypes;
    }

}
