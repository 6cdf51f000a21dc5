/*
 * Tracks the generation of the text index and upgrades it to MAX in the background. The static
 * initializer reads the generation from the meta database, records one if none is stored, and
 * starts an upgrade thread when it is below MAX. The upgrade resumes from a progress string in
 * Storage. Phase 1 queues every globalobject id for re-indexing in checkpointed chunks, and phase
 * 2 polls hourly until the gate query finds nothing. Callbacks queued through whenAtLeast run once
 * phase 2 raises the generation under the class lock.
 */
package valdator.roi.searchengine;

import valdator.commons.statistic.Statistic;
import valdator.roi.common.Storage;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.AttributeInfo;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.exception.RoiException;
import valdator.roi.metadb.util.MetaDbUtil;
import valdator.roi.statistic.searchengine.IndexStatistic;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class IndexGeneration {

    /**
     * Raised only by upgradePhase2, and only to MAX; it starts at the stored value, or at 1 on a
     * first run and 0 otherwise when nothing is stored.
     */
    private static int current;
    
    private static List<Runnable> callbacks = new ArrayList<>();
    
    private static final int MAX = 1;
    
    private static final long STEP_SIZE = 50000L;
    private static final String GATE_QUERY = "ancestors:globalobject NOT allfields:storagebackend";
    private static final int GATE_LIMIT = 500;
    
    private static final String METADB_BASE = "MAIN_MODULE_MANAGEMENT/textindexservice/control/";
    private static final String METADB_GENERATION = "Generation";
    /**
     * Storage key holding progress as generation:phase[:id], for example "1:1:120000" while in
     * phase 1 or "1:2" in phase 2.
     */
    private static final String UPGRADE = "upgrade";
    
    private static final Statistic stat = IndexStatistic.getInstance();
    
    static {
        SessionController sca = SessionControllerAdmin.getService(IndexGeneration.class);
        current = sca.getMetaDbInstance().getInt(METADB_BASE+METADB_GENERATION, -1);
        if (current < 0) {
            // A first install starts at generation 1, which equals MAX, so no upgrade thread is
            // started.
            current = InstallUtil.isFirstRun() ? 1 : 0;
            stat.info("Detected index generation "+current);
            try (MetaDbUtil mdu = new MetaDbUtil(sca, METADB_BASE)) {
                mdu.setInt(METADB_GENERATION, current);
                mdu.commit();
            }
        }
        if (current < MAX) {
            stat.info("Upgrading index from generation "+current+" to "+MAX);
            // Runs on its own thread so class initialization returns at once; get and isAtLeast
            // report the old generation until phase 2 finishes.
            new Thread(()->upgrade(sca)).start();
        }
    }

    public static int get() {
        return current;
    }
    
    public static boolean isAtLeast(int min) {
        return current >= min;
    }

    /**
     * Shares the class lock with the completion block in upgradePhase2, so a callback is either
     * queued before that block runs the list or run here at once on the caller's thread. Since
     * current never exceeds MAX, a callback with min above MAX stays queued.
     */
    public static synchronized void whenAtLeast(int min, Runnable callback) {
        if (current < min) {
            callbacks.add(callback);
        } else {
            callback.run();
        }
    }
    
    private static void upgrade(SessionController sca) {
        try {
            Storage storage = Storage.get(IndexGeneration.class);
            // The default "0" splits into one element whose generation differs from MAX, which
            // starts phase 1 from scratch without reading the later indexes.
            String[] upgradeInfo = storage.get(UPGRADE, "0").split(":");
            if (Integer.parseInt(upgradeInfo[0]) != MAX) {
                upgradePhase1(sca, -1L);
            } else {
                switch (upgradeInfo[1]) {
                    case "1":
                        long id = Long.parseLong(upgradeInfo[2]);
                        upgradePhase1(sca, id);
                        break;
                    case "2":
                        upgradePhase2(sca);
                        break;
                }
            }
        } catch (Exception e) {
            // Any failure that escapes, including an interrupted phase 2 sleep, ends the upgrade
            // thread with a sticky error, and the generation stays below MAX.
            stat.error()
                .sticky(IndexGeneration.class.getName())
                .exception(e)
                .send("Index generation upgrade ("+current+" -> "+MAX+") failed");
        }
    }
    
    // First phase of the upgrade:
    // 1. Switch indexing to manual (storage key upgrade->"1:1:<id>")
    // 2. Queue all objects in globalobject for re-indexing, from the highest id downwards
    // 3. Switch to phase 2 (storage key upgrade->"1:2")
    private static void upgradePhase1(SessionController sca, long firstId) throws Exception {
        Storage storage = Storage.get(IndexGeneration.class);
        stat.info("Starting upgrade phase 1");
        try (Connection conn = new ConnectionUtils().getConnection()) {
            long nextSnapshot = 0L;
            // A negative start means begin at the highest id; on an empty table max(id) is SQL
            // NULL, getLong yields 0, the loop is skipped and phase 2 follows.
            if (firstId < 0L) {
                try (PreparedStatement ps = conn.prepareStatement("select max(id) from globalobject")) {
                    try (ResultSet rSet = ps.executeQuery()) {
                        if (rSet.next()) {
                            firstId = rSet.getLong(1);
                        }
                    }
                }
            }
            long startId = firstId;
            while (startId > 0L) {
                // nextSnapshot starts at 0, so the first chunk always checkpoints; after that, at
                // most every 10 seconds, realtime indexing is disabled again and the chunk start
                // saved, so a restart resumes at that chunk and repeats any chunks done since.
                if (System.currentTimeMillis() > nextSnapshot) {
                    try (Transaction t = new Transaction()) {
                        IndexHelper.disableRealtimeIndex();
                        storage.put(UPGRADE, "1:1:" + startId);
                        t.commit();
                    }
                    nextSnapshot = System.currentTimeMillis() + 10000L;
                }
                // Chunks cover (endId, startId]: from 120000 they are (70000,120000],
                // (20000,70000] and (0,20000], after which startId becomes -30000 and the loop
                // ends.
                long endId = Math.max(0L, startId - 50000L);
                // retry the same chunk until it succeeds
                while (true) {
                    try {
                        try (Connection chunkConn = new ConnectionUtils().getConnection();
                             PreparedStatement ps = chunkConn.prepareStatement("insert into totextindex2 (id) select id from globalobject where id > ? and id <= ?")) {
                            stat.info("Re-indexing IDs " + startId + " to " + endId);
                            ps.setLong(1, endId);
                            ps.setLong(2, startId);
                            ps.execute();
                            stat.clearStickyLogEntry(IndexGeneration.class.getName() + "_ON_HOLD");
                        }
                    } catch (Exception exception) {
                        // A failure holds the upgrade on the same chunk, posting a sticky warning
                        // and retrying every 10 seconds with no limit; an interrupted sleep is
                        // only logged.
                        stat.warning(exception);
                        stat.warning()
                            .sticky(IndexGeneration.class.getName() + "_ON_HOLD")
                            .exception(exception)
                            .send("Index generation upgrade (" + current + " -> " + MAX + ") on hold");
                        try {
                            Thread.sleep(10000L);
                        } catch (Exception interrupted) {
                            stat.warning(interrupted);
                        }
                        continue;
                    }
                    startId -= 50000L;
                    break;
                }
            }
        }
        // Phase 2 is recorded before it starts, so a restart from here on skips re-queuing.
        storage.put(UPGRADE,"1:2");
        upgradePhase2(sca);
    }
    
    // Second phase of the upgrade: hourly check whether indexed objects without the storagebackend field
    // are left, removing stale entries of objects that no longer exist.
    // Once none are left, update /control/Generation, clear the Storage upgrade state and run the callbacks.
    private static void upgradePhase2(SessionController sca) throws InterruptedException {
        stat.info("Starting upgrade phase 2");
        while (true) {
            try {
                sca.reconnectIfNeeded();
                if (isPhase2Done(sca)) {
                    // Taking the lock before setting current means that any whenAtLeast call has
                    // either already queued its callback or later sees MAX and runs the callback
                    // itself; queued callbacks run on this upgrade thread.
                    synchronized (IndexGeneration.class) {
                    current = MAX;
                    try (MetaDbUtil mdu = new MetaDbUtil(sca, METADB_BASE)) {
                        mdu.setInt(METADB_GENERATION, current);
                        mdu.commit();
                    }
                    Storage.get(IndexGeneration.class).clear();
                    stat.info("Index upgraded to generation "+current+", running " + callbacks.size() + " callbacks");
                    // Runs under the lock whenAtLeast holds, so no callback can be added
                    // while this list is iterated.
                    callbacks.stream().forEach(c->c.run());
                    }
                    return;
                }
            } catch (Exception e) {
                // A failed check is logged and repeated after the hourly sleep; only an
                // interrupted sleep leaves the loop with an exception.
                stat.warning(e);
            }
            Thread.sleep(60*60*1000L);
        }
    }

    /**
     * Returns true only when the gate query finds nothing. A pass that finds leftovers cleans what
     * it can and returns false, so completion is confirmed only by a later empty check.
     */
    private static boolean isPhase2Done(SessionController sca) throws Exception {
        try (IndexHandlerInterface indexHandler = IndexHelper.getIndexHandlerDefault()) {
            if (indexHandler.supportsAdvancedSearch()) {
                List<Map<String, AttributeInfo>> leftOver = sca.prepareAdvancedSearch(GATE_QUERY).rows(GATE_LIMIT).search("id", "uuid").rows;
                if (leftOver.isEmpty()) {
                    return true;
                }
                List<String> toRemove = leftOver.stream()
                    .map(row -> (String) row.get("uuid").value)
                    .filter(uuid->{
                        try {
                            if (sca.getGlobalObjectByUUID(uuid) != null) return false;
                        } catch (Exception ex) {
                            stat.warning(ex);
                            return false;
                        }
                        return true;
                    })
                    .collect(Collectors.toList());
                if (!toRemove.isEmpty()) {
                    indexHandler.openForIndexing(null);
                    indexHandler.deleteByUuid(toRemove);
                    indexHandler.commit();
                    stat.info("Removed " + toRemove.size() + " stale objects from the index");
                }
                return false;
            }

            List<String> leftOver = sca.search(GATE_QUERY, GATE_LIMIT);
            if (leftOver.isEmpty()) {
                return true;
            }
            // count() drives this lazy stream; because a filter precedes it, every id that passes
            // reaches peek, which hands it to preIndex under the deleteObjectListener name.
            long removedCount = leftOver.stream()
                .map(Long::valueOf)
                .filter(id->{
                    try {
                        sca.getGlobalObjectById(id);
                    } catch (Exception ex) {
                        if (ex instanceof RoiException && ((RoiException) ex).getErrorCode() == 101) {
                            // Object was already deleted
                            return true;
                        }
                        stat.warning(ex);
                    }
                    return false;
                })
                .peek(id->{
                    try {
                        indexHandler.preIndex("deleteObjectListener", id, null);
                    } catch (Exception ex) {
                        stat.error(ex);
                    }
                })
                .count();
            if (removedCount > 0) {
                stat.info("Removed " + removedCount + " stale objects from the index");
            }
            return false;
        }
    }
    
}
