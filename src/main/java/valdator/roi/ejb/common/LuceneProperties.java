package valdator.roi.ejb.common;

import valdator.commons.logging.Log;
import valdator.commons.utils.ReloadablePropertyResourceBundle;
import valdator.roi.searchengine.IndexHelper;

public class LuceneProperties {

    /**
     * The bundle cache is shared by all instances and refreshed at most once per timerOffset.
     */
    private static ReloadablePropertyResourceBundle property = null;
    private static long lastLoadTime = 0;
    /**
     * Reload interval in milliseconds. With 20000, a load at time t blocks further reloads until t
     * + 20 s.
     */
    private static long timerOffset = 20000;
    private SessionController sessionController;

    /**
     * Constructor
     */
    public LuceneProperties() {
        init();
    }

    /**
     * Constructor
     */
    public LuceneProperties(SessionController sc) {
        try {
            // A null controller is ignored, so lookups then run with a null sessionController.
            if (sc != null)
                sessionController = sc;
        } catch (Throwable t) // just to be sure to stop nothing
        {
            t.printStackTrace(System.err);
        }
        init();
    }

    private static synchronized void init() {
        long currentTime = System.currentTimeMillis();
        // lastLoadTime stores the next allowed reload time rather than the last load time.
        if (lastLoadTime < currentTime) {
            lastLoadTime = currentTime + timerOffset;
            property = (ReloadablePropertyResourceBundle) (Object) ReloadablePropertyResourceBundle
                    .getResourceBundle("valdator.roi.properties.Roi");
        }
    }

    /**
     * prueft, ob Indexing aktiviert ist
     *
     * @return <code>true</code>, falls Indexing aktiviert ist
     */
    public boolean indexEnabled() {
        return getBoolean("MAIN_MODULE_MANAGEMENT/textindexservice/control/textindexenabled", true);
    }

    public boolean realtimeIndexEnabled() {
        return getBoolean("MAIN_MODULE_MANAGEMENT/textindexservice/control/realtimeindexenabled", true);
    }

    public boolean contentIndexEnabled() {
        return getBoolean("MAIN_MODULE_MANAGEMENT/textindexservice/control/contentindexenabled", true);
    }

    // Util
    private boolean getBoolean(String path, boolean defaultValue) {
        try {
            String[] values = MetaDbSuperCache.getSimplePropertyValues(sessionController, path);
            // Only the first value counts, and text other than "true" (case-insensitive) parses as
            // false. A missing, empty or failing lookup gives the default.
            if (values != null && values.length > 0)
                return Boolean.parseBoolean(values[0]);
            else
                return defaultValue;

        } catch (Exception e) {
            Log.warning(e);
            return defaultValue;
        }
    }

    // search-helper
    /**
     * Liefert die Delimiter für die Suche als String
     */
    public String getSearchDelims() {
        return MetaDbSuperCache.getSimplePropertyValue(sessionController,
                "MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/search/SearchDelims", "( )+-~\"^{}");
    }

    /**
     * Liefert die Zeichen für die Links-Trunkierung als String
     */
    public String getLeftTruncateChars() {
        return MetaDbSuperCache.getSimplePropertyValue(sessionController,
                "MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/search/LeftTruncateChars",
                "a,b,c,d,e,f,g,h,i,j,k,l,m,n,o,p,q,r,s,t,u,v,w,x,y,z,0,1,2,3,4,5,6,7,8,9");
    }

    /**
     * Liefert den zu verwendenden Faktor für das Zusammenlegen von Indexen.
     */
    public int getOptimizedFactor() {
        // Non-numeric configured values throw NumberFormatException to the caller. The same holds
        // for the other parseInt getters.
        return Integer.parseInt(MetaDbSuperCache.getSimplePropertyValue(sessionController,
                "MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/indexer/OptimizedFactor", "50000"));
    }

    /**
     * Liefert die Puffergröße in Bytes, die für das Senden von Inhalten genutzt wird
     */
    public int getContentTransferBufferSize() {
        int iRet = 6;
        try {
            // The value is in kilobytes. A missing or unparsable property keeps the default of 6,
            // which gives 6144 bytes.
            iRet = Integer.parseInt(property.getString("valdator.roi.lucene.buildindex.content.transfer.buffer.Size"));
        } catch (Exception e) {
        }
        // A zero, negative or overflowing product falls back to 1024 bytes. For example, 2097152
        // times 1024 wraps to a negative number.
        return (iRet * 1024) <= 0 ? 1024 : (iRet * 1024);
    }

    /**
     * Wartezeit zum termingesteuerten rebuild des Text-Index
     */
    public long getBuildIndexMinWaitTime() {
        // parseInt is used even though the method returns a long, so values beyond the int range
        // are rejected.
        return Integer.parseInt(MetaDbSuperCache.getSimplePropertyValue(sessionController,
                "MAIN_MODULE_MANAGEMENT/textindexservice/control/totextindex/BuildIndexMinWaitTime", "300"));
    }

    /**
     * Maximale Wartezeit zum termingesteuerten rebuild des Text-Index
     */
    public long getBuildIndexMaxWaitTime() {
        return Integer.parseInt(MetaDbSuperCache.getSimplePropertyValue(sessionController,
                "MAIN_MODULE_MANAGEMENT/textindexservice/control/totextindex/BuildIndexMaxWaitTime", "300"));
    }

    /**
     * Anzahl der Dokumente die gesammelt werden bevor an die Indizierungsmaschine uebertragen wird
     */
    public int getBuildIndexBufferdDocuments() {
        return Integer.parseInt(MetaDbSuperCache.getSimplePropertyValue(sessionController,
                "MAIN_MODULE_MANAGEMENT/textindexservice/control/totextindex/BuildIndexBufferdDocuments", "1000"));
    }

    /**
     * Liefert den Merge-Faktor des Indexers
     */
    public int getMergeFactor() {
        return Integer.parseInt(MetaDbSuperCache.getSimplePropertyValue(sessionController,
                "MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/indexer/MergeFactor", "10000"));
    }

    /**
     * Liefert die maximale Anzahl Dokumente pro Merge des Indexers
     */
    public int getMaxMergeDocs() {
        // The default Integer.MAX_VALUE effectively leaves merges unbounded.
        return Integer.parseInt(MetaDbSuperCache.getSimplePropertyValue(sessionController,
                "MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/indexer/MaxMergeDocs", Integer.toString(Integer.MAX_VALUE)));
    }

    /**
     * Liefert die maximale Feldlaenge des Indexers
     */
    public int getMaxFieldLength() {
        return Integer.parseInt(MetaDbSuperCache.getSimplePropertyValue(sessionController,
                "MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/indexer/MaxFieldLength", "1000000"));
    }

    /**
     * Liefert die max. Anzahl der Dokumente pro Transaktion
     */
    public int getMaxDocumentsByTransaction() {
        return Integer
                .parseInt(IndexHelper.getIndexHandler().getIndexSettings(sessionController, "MaxDocumentsByTransaction", "500"));
    }

    /**
     * liefert, ob nur das Filesystem-Index mit exportiert wird
     */
    public boolean getExportIndexFSOnly() {
        return Boolean.parseBoolean(MetaDbSuperCache.getSimplePropertyValue(sessionController,
                "MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/indexer/ExportIndexFSOnly", "false"));
    }

    /**
     * liefert, ob der Index die Inhalte speichern soll
     */
    public boolean getTextIndexStoreContent() {
        return Boolean.parseBoolean(MetaDbSuperCache.getSimplePropertyValue(sessionController,
                "MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/indexer/StoreContent", "false"));
    }

    /**
     * liefert, wie viele Treffer die SearchQuery erhalten wird (Int)
     */
    public int getTextIndexMaxHits() {
        // The default -1 is passed on to the search unchanged.
        return Integer.parseInt(MetaDbSuperCache.getSimplePropertyValue(sessionController,
                "MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/search/MaxHits", "-1"));
    }

}
