/*
 * Runs text indexing on a background thread that starts once the auto update has finished, then
 * wakes every ten seconds or when wake is called. Each pass of work loops until buildIndex reports
 * that it popped nothing from the queue. With a local engine, a loop round exports the index for
 * indexing, builds, imports, flips RoiIndexSyncBean.useSecondIndexForIndexing to switch slots, and
 * exports again for searching. Searches are blocked and released around the switch through
 * RoiIndexSyncBean.syncer. An external engine only builds.
 */
package valdator.roi.ejb.mbeans;

import valdator.commons.cron.Trace;
import valdator.commons.server.ServiceUtils;
import valdator.commons.statistic.Statistic;
import valdator.documentservice.client.common.DocumentServiceStatistic;
import valdator.roi.ejb.common.AXOCache;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.FolderPathUtil;
import valdator.roi.ejb.common.GenericMultiQueueBean;
import valdator.roi.ejb.common.GenericMultiQueueHelper;
import valdator.roi.ejb.common.LuceneProperties;
import valdator.roi.ejb.common.MetaDbSuperCache;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.ejb.common.TransactionProperties;
import valdator.roi.lucene.ejb.beans.RoiIndexSyncBean;
import valdator.roi.searchengine.IndexHandlerInterface;
import valdator.roi.searchengine.IndexHelper;
import valdator.roi.statistic.searchengine.DocumentServiceSearchEngineIndexSystemStatistic;
import valdator.roi.statistic.searchengine.IndexStatistic;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.List;

/**
 * Live cycle handler of the TextIndexService.
 *
 * <p>Periodically exports the index for indexing, processes the index queue, re-imports the updated index,
 * switches from the previous index to the new one and finally exports the updated index for searching.
 * External search engines skip the export, import and switch steps.
 * </p>
 */
public class TextIndexService {
    /**
     * Key of the warning raised when work fails; it stays until a later pass empties the queue and
     * clears it.
     */
    private static final String STICKY_WARNING_NO_INDEXING_PROGRESS = "STICKY_WARNING_NO_INDEXING_PROGRESS";

    /** IndexChange-QueueIdent */
    private final static String QUEUE_IDENT = "ExportIndexFSOnly";
    /** Base of MetaDB settings for search etc. */
    private final static String METADB_BASE = "MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/indexer/";

    private final static IndexStatistic stat = IndexStatistic.getInstance();
    private final static DocumentServiceSearchEngineIndexSystemStatistic statisticHandlerIndex = new DocumentServiceSearchEngineIndexSystemStatistic();

    /**
     * The loop never ends; exceptions from sleep or work, including InterruptedException, are
     * recorded and the next round begins.
     */
    private final static Thread thread = new Thread(() -> {

        try (var trace = Trace.auto("Text index service")) {
            while (true) {
                try {
                    trace.waiting("Sleeping");
                    // Waits on the thread's monitor, so wake can end the pause early.
                    sleep(10000L);

                    trace.working("Working");
                    work(trace);
                } catch (Exception ex) {
                    trace.failed();
                    stat.error(ex);
                }
            }
        }
    });

    static {
        DocumentServiceStatistic.getInstance();
        stat.setServiceStatus(Statistic.ServiceStatus.NOT_STARTED_YET);
        // Until the auto update finishes, the thread is not started and the status stays
        // NOT_STARTED_YET.
        ServiceUtils.whenAutoUpdateFinished(thread::start);
    }

    /**
     * Object.wait must hold the monitor; it returns on notify, on timeout or spuriously, and the
     * caller treats all three the same.
     */
    private static void sleep(long timeout) throws InterruptedException {
        synchronized (thread) {
            thread.wait(timeout);
        }
    }

    /**
     * Only shortens a pause that is in progress; a call made while work is running is lost, and
     * the next pause runs for the full ten seconds.
     */
    public static void wake() {
        synchronized (thread) {
            thread.notifyAll();
        }
    }

    /**
     * Processes the index queue until no more entries are left.
     * 
     * Steps : - export index (FS only or all ) - export for indexing - index
     * updated (indexing) - import result - switch index - export result (FS only
     * or all) - export for searching (if used)
     */
    private static void work(Trace.Auto trace) {
        try {
            trace.starting();
            SessionController sc = SessionControllerAdmin.getService(TextIndexService.class);
            // One round handles up to getMaxDocumentsByTransaction documents; the loop repeats
            // while buildIndex reports popped entries.
            for (;;) {
                boolean popped;
                sc.reconnectIfNeeded();
                LuceneProperties lp = new LuceneProperties(sc);
                // Returning here skips the STOPPED status and leaves the sticky warning in place;
                // the thread checks again after its next pause.
                if (!lp.indexEnabled() || SessionController.getImportMode()) {
                    stat.setServiceStatus(Statistic.ServiceStatus.DISABLED);
                    return;
                }
                stat.setServiceStatus(Statistic.ServiceStatus.RUNNING);

                popped = false;
                trace.working("Checking index export settings");
                // This handler only loads the export settings and initialises post-index work; it
                // is closed before the counting starts.
                try (IndexHandlerInterface indexHandler = IndexHelper.getIndexHandler(statisticHandlerIndex)) {
                    indexHandler.loadIndexExportSettings(sc);
                    indexHandler.initPostIndex();
                }
                sc.cleanupIndexHash();

                trace.working("Counting tables");
                /*
                 * fetch current queue sizes of the text index tables
                 */
                try (Connection conn = new ConnectionUtils(sc).getConnection()) {
                    ToTextIndexInfo ttii = ToTextIndexInfo.getInstance();
                    ttii.setLastIndexLoopTime(new Date());
                    // Each count comes from the sortid range, so sortids 5 to 14 give 10 even if
                    // rows in between are gone.
                    ttii.setTextIndexQueue(getCountFromTextIndex(conn, "totextindex"));
                    ttii.setTextIndexQueue1(getCountFromTextIndex(conn, "totextindex1"));
                    ttii.setTextIndexQueue2(getCountFromTextIndex(conn, "totextindex2"));
                    ttii.setActIndexQueue(0L);
                    stat.measure("Index queue size: Creates", ttii.getTextIndexQueue());
                    stat.measure("Index queue size: Updates", ttii.getTextIndexQueue1());
                    stat.measure("Index queue size: Path Updates", ttii.getTextIndexQueue2());
                }
                // Created outside the try so the finally block closes it whether or not commit was
                // reached; commit happens only after every step below has succeeded.
                Transaction trans = new Transaction(TransactionProperties.getBuildIndexTransactionTimeout());

                try (IndexHandlerInterface indexHandler = IndexHelper.getIndexHandler(statisticHandlerIndex)) {
                    Transaction.put("AccessCounterReadDisabled", true);
                    FolderPathUtil.invalidate(sc.getSessionId());
                    AXOCache.invalidate(sc.getSessionId());
                    boolean exportFsOnly = false;
                    if (!indexHandler.isExternalEngine()) {
                        exportFsOnly = lp.getExportIndexFSOnly();
                        GenericMultiQueueHelper mqh = new GenericMultiQueueHelper();
                        List<GenericMultiQueueBean> mqbs = mqh.getQueueEntries(Long.valueOf(0), QUEUE_IDENT);
                        // A queue entry with id 0 under QUEUE_IDENT marks FS-only mode across
                        // passes, so the switch into or out of that mode can be detected.
                        boolean wasInFSMode = !mqbs.isEmpty();
                        trace.working("Exporting index for indexing");
                        if (exportFsOnly) {
                            stat.debug("Start index export FS Only (for indexing)");
                            sc.exportFsIndex(null, RoiIndexSyncBean.useSecondIndexForIndexing);
                            stat.debug("End index export FS Only (for indexing)");
                            // The marker is written only on the first FS-only pass, so it is not
                            // created twice.
                            if (!wasInFSMode) {
                                mqh.createQueueEntry(Long.valueOf(0), QUEUE_IDENT);
                            }
                        } else {
                            // leaving FS only mode
                            if (wasInFSMode) {
                                // On the pass that leaves FS-only mode, the markers are removed
                                // and the full export for indexing is skipped for that pass.
                                for (GenericMultiQueueBean mqb : mqbs) {
                                    mqh.deleteQueueEntry(mqb.id, mqb.sortId, mqb.ident);
                                }
                            }
                            // normal mode
                            else {
                                if (stat.logDebug()) {
                                    stat.debug("Start index export (for indexing)");
                                }
                                sc.exportIndex(null, RoiIndexSyncBean.useSecondIndexForIndexing);
                                if (stat.logDebug()) {
                                    stat.debug("End index export (for indexing)");
                                }
                            }
                        }
                    }
                    trace.working("Performing indexing");
                    // The returned flag decides at the bottom of the loop whether another round
                    // follows.
                    popped = sc.buildIndex(lp.getMaxDocumentsByTransaction(), null);

                    if (!indexHandler.isExternalEngine()) {
                        trace.working("Importing indexed index");
                        // In FS-only mode the import is skipped.
                        if (!exportFsOnly) {
                            stat.debug("Start index import");
                            sc.importIndex(null, RoiIndexSyncBean.useSecondIndexForIndexing);
                            stat.debug("End index import");
                        }

                        // With indexExported set, search is paused only around the switch and
                        // resumes before the export for searching. Without it, search keeps
                        // running through the switch and export, is stopped afterwards, and is
                        // restarted only after commit.
                        if (RoiIndexSyncBean.indexExported) {
                            stopSearch(sc);
                        }

                        trace.working("Switching to new index");
                        // The export below passes the flipped value, so it works on the other slot
                        // than the export for indexing above.
                        RoiIndexSyncBean.useSecondIndexForIndexing = !RoiIndexSyncBean.useSecondIndexForIndexing;

                        if (RoiIndexSyncBean.indexExported) {
                            trace.working("Starting search engine");
                            startSearch();
                            // A separate handler is opened to flush post-index work once search
                            // has resumed.
                            try (IndexHandlerInterface indexHandler2 = IndexHelper.getIndexHandler(statisticHandlerIndex)) {
                                indexHandler2.flushPostIndex();
                            }
                        }

                        trace.working("Exporting index");
                        if (exportFsOnly) {
                            stat.debug("Start index export FS only (for searching)");
                            sc.exportFsIndex(null, RoiIndexSyncBean.useSecondIndexForIndexing);
                            stat.debug("End index export FS only (for searching)");
                        } else {
                            stat.debug("Start index export (for searching)");
                            sc.exportIndex(null, RoiIndexSyncBean.useSecondIndexForIndexing);
                            stat.debug("End index export (for searching)");
                        }
                        if (!RoiIndexSyncBean.indexExported) {
                            trace.working("Stopping search engine");
                            stopSearch(sc);
                        }
                    }
                    trans.commit();

                    // When indexExported is false, search stays stopped until the transaction is
                    // committed.
                    if (!indexHandler.isExternalEngine() && !RoiIndexSyncBean.indexExported) {
                        trace.working("Starting search engine");
                        startSearch();
                        indexHandler.flushPostIndex();
                    }
                } finally {
                    if (trans != null)
                        trans.close();
                }

                // After the last round, the status becomes STOPPED and any sticky warning from an
                // earlier failure is removed.
                if (!popped) {
                    break;
                }
            }
            stat.setServiceStatus(Statistic.ServiceStatus.STOPPED);
            stat.clearStickyLogEntry(STICKY_WARNING_NO_INDEXING_PROGRESS);
        } catch (Throwable e) {
            // Throwable is caught so that Errors also end up in the sticky warning rather than
            // killing the thread; the status is left as it was.
            stat.error().detail("An error has occurred in TextIndexService that prevented the index queue from being processed.").exception(e).sticky(STICKY_WARNING_NO_INDEXING_PROGRESS).send("Index queue not progressing");
        }
    }

    /**
     * Estimates the number of entries in a textindex-table from the range of its sort ids.
     */
    private static long getCountFromTextIndex(Connection conn, String tableName) {
        // On an empty table, max and min are SQL NULL and getLong returns 0, the same as the
        // fallback below.
        try (PreparedStatement ps = conn.prepareStatement("select max(sortid) - min(sortid) + 1 from " + tableName); ResultSet rs = ps.executeQuery()) {
            if (rs != null && rs.next()) {
                return rs.getLong(1);
            }
        } catch (Exception e) {
            // Any SQL failure is logged as a warning and gives a count of 0, so the loop still
            // runs.
            stat.warning(e);
        }
        return 0L;
    }

    /**
     * Deactivates searching from this local index folder.
     */
    private static void stopSearch(SessionController sc) throws Exception {
        // Defaults in milliseconds, overridden from MetaDB; if the first parse fails, both keep
        // their defaults, and if the second fails, only waitTime does.
        long maxWaitTime = 60000;
        long waitTime = 100;
        try {
            maxWaitTime = Long.parseLong(MetaDbSuperCache.getSimplePropertyValue(sc, METADB_BASE + "MaxWaitTime", "60000"));
            waitTime = Long.parseLong(MetaDbSuperCache.getSimplePropertyValue(sc, METADB_BASE + "WaitTime", "100"));
        } catch (Exception e) {
            stat.error(e);
        }

        synchronized (RoiIndexSyncBean.syncer) {
            // New searches are blocked at once; the loop below waits for the running searches to
            // finish, and startSearch lets searches start again after the switch.
            RoiIndexSyncBean.setStopSearch(true);
        }
        // Polls every waitTime until no search is running or the budget is used up; 60000 and 100
        // allow up to 600 polls. After the budget, the index search is closed anyway.
        while (maxWaitTime > 0) {
            synchronized (RoiIndexSyncBean.syncer) {
                // The counter check and closeGlobalIndexSearch run under the same lock that
                // setStopSearch uses.
                if (RoiIndexSyncBean.getSearchCounter() <= 0) {
                    // close on local store
                    sc.closeGlobalIndexSearch();
                    return;
                }
            }
            stat.debug("Index-Commit Wait : " + maxWaitTime + " , waitTime : " + waitTime);
            Thread.sleep(waitTime);
            maxWaitTime -= waitTime;
        }
        // close on local store
        sc.closeGlobalIndexSearch();
    }

    /**
     * Lifts the block set by stopSearch, under the same syncer lock.
     */
    private static void startSearch() {
        synchronized (RoiIndexSyncBean.syncer) {
            RoiIndexSyncBean.setStopSearch(false);
        }
    }
}
