/*
 * Runs a background thread that drains the tometadatainheritanceindex queue table one entry at a
 * time. For each queued object it invalidates the cached copies of the objects that point at it
 * through attribute relations. The static initializer marks the service as not started and starts
 * the thread once the auto-update phase finishes. The thread then wakes every ten seconds, or
 * earlier when wake is called, and calls work. work repeatedly takes the row with the smallest
 * SORTID, clears that row's duplicates, handles it and removes it, until no row with a positive ID
 * is found.
 */
package valdator.roi.ejb.mbeans;

import valdator.commons.cron.Trace;
import valdator.commons.server.ServiceUtils;
import valdator.commons.statistic.Statistic;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientCachedBean;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.QueueUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.ejb.messaging.common.MessageUtils;
import valdator.roi.statistic.metadata.MetadataInheritanceStatistic;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class MetadataInheritanceAttachedService {
    private static final String STICKY_WARNING_NO_METADATA_INHERITANCE_ATTACHED_PROGRESS = "STICKY_WARNING_NO_METADATA_INHERITANCE_ATTACHED_PROGRESS";
    private static final MetadataInheritanceStatistic stat = MetadataInheritanceStatistic.getInstance();
    /**
     * The single worker thread is also the monitor used by sleep and wake, so notifyAll on it cuts
     * the ten-second wait short; an exception from sleep or work is recorded and the loop
     * continues instead of ending the thread.
     */
    private static final Thread thread = new Thread(() -> {
        try (Trace.Auto trace = Trace.auto("metadata inheritance attached service")) {
            while (true) {
                try {
                    trace.waiting("Sleeping");
                    sleep(10 * 1000);

                    trace.working("Working");
                    work(trace);
                } catch (Exception e) {
                    trace.failed();
                    stat.error(e);
                }
            }
        }
    });

    static {
        stat.setServiceStatus(Statistic.ServiceStatus.NOT_STARTED_YET);
        ServiceUtils.whenAutoUpdateFinished(thread::start);
    }

    /**
     * The thread object's lock must be held to call wait; a wake issued before the wait begins is
     * not remembered, so that pass waits the full timeout.
     */
    private static void sleep(long timeout) throws InterruptedException {
        synchronized (thread) {
            thread.wait(timeout);
        }
    }

    public static void wake() {
        synchronized (thread) {
            thread.notifyAll();
        }
    }

    private static void work(Trace.Auto trace) {
        try {
            trace.starting();
            stat.debug().send("work");

            // The session controller is fetched once per call to work; reconnectIfNeeded at the
            // top of each pass refreshes it.
            SessionController sc = SessionControllerAdmin.getService(MetadataInheritanceAttachedService.class);
            boolean hasMore = false;
            do {
                sc.reconnectIfNeeded();
                stat.setServiceStatus(Statistic.ServiceStatus.RUNNING);

                trace.working("Counting tables");
                try (Connection conn = new ConnectionUtils(sc).getConnection()) {
                    // The count feeds statistics only and does not decide whether the pass
                    // continues.
                    long queueSize = QueueUtils.count("tometadatainheritanceindex");
                    stat.measure("Metadata inheritance queue size: attached ", queueSize);
                }

                // Both stay -1 when nothing is found; on an empty table min returns SQL NULL,
                // which getLong reads as 0, so the second query runs with SORTID 0 and id stays -1
                // unless such a row exists.
                long id = -1;
                long minSortId = -1;


                try (Connection conn = new ConnectionUtils(sc).getConnection()) {
                    String minSelect = "select min(SORTID) from tometadatainheritanceindex";
                    try (PreparedStatement ps = conn.prepareStatement(minSelect)) {
                        try (ResultSet rs = ps.executeQuery()) {
                            if (rs != null && rs.next()) {
                                minSortId = rs.getLong(1);
                            }
                        }
                    }
                    if (minSortId >= 0) {
                        String select = "select ID,SORTID from tometadatainheritanceindex where SORTID = ?";
                        try (PreparedStatement ps = conn.prepareStatement(select)) {
                            ps.setLong(1, minSortId);
                            try (ResultSet rs = ps.executeQuery()) {
                                // When several rows share the minimum SORTID, only the first
                                // returned ID is taken.
                                if (rs != null && rs.next()) {
                                    id = rs.getLong(1);
                                }
                            }
                        }
                    }
                }

                hasMore = false;
                // Only a positive ID counts as a found entry; 0 or the -1 sentinel leaves hasMore
                // false and ends the loop.
                if (id > 0) {
                    try (Transaction tx = new Transaction()) {
                        try (Connection conn = new ConnectionUtils(sc).getConnection()) {
                            // Duplicate clearing is committed in its own transaction before
                            // handling starts.
                            QueueUtils.clearDuplicates(conn, "tometadatainheritanceindex", id, minSortId);
                        }
                        tx.commit();
                    }

                    stat.debug().objectId(id).send("handling object");

                    // hasMore is set before handling so that a failure in handleAllAttached is
                    // only logged, and the entry is still removed below; without that removal the
                    // same minimum row would be selected again on every pass.
                    hasMore = true;
                    try {
                        handleAllAttached(sc, id);
                    } catch (Exception ex) {
                        stat.error().
                                detail("An error has occurred in MetaDataInheritanceAttachedService.").
                                objectId(id).exception(ex).send("MetaData inheritance queue not progressing");
                    }


                    try (Transaction tx = new Transaction()) {
                        try (Connection conn = new ConnectionUtils(sc).getConnection()) {
                            QueueUtils.remove(conn, "tometadatainheritanceindex", id, minSortId);
                        }
                        tx.commit();
                    }
                }

            } while (hasMore);
            // Reached only after a pass finds no entry, so a completed drain clears any sticky
            // warning left by an earlier failed run.
            stat.setServiceStatus(Statistic.ServiceStatus.STOPPED);
            stat.clearStickyLogEntry(STICKY_WARNING_NO_METADATA_INHERITANCE_ATTACHED_PROGRESS);
        } catch (Throwable error) {
            stat.error()
                    .detail("An error has occurred in MetaDataInheritanceAttachedService that prevented the metadata inheritance queue from being processed.")
                    .exception(error)
                    .sticky(STICKY_WARNING_NO_METADATA_INHERITANCE_ATTACHED_PROGRESS)
                    .send("MetaData inheritance queue not progressing");
        }
    }

    /**
     * If the queued object cannot be loaded, the method returns with nothing to do. Otherwise it
     * selects the left object of every relation whose right object is this one and that has an
     * attributerelationobject row with the same ID, then clears caches for each of them.
     */
    private static void handleAllAttached(SessionController sessionController, long id) throws Exception {
        GlobalObjectClientBean obj;
        try {
            obj = sessionController.getGlobalObjectById(new Long(id));
        } catch (Exception ex) {
            // object not accessible ==> no attached to handle
            return;
        }

        try (Connection conn = new ConnectionUtils().getConnection()) {
            try (PreparedStatement ps = conn.prepareStatement(
                    "select r.leftobject from relationobject r, attributerelationobject a where r.id=a.id " +
                            "and r.rightobject=?")) {
                ps.setLong(1, obj.getId());
                try (ResultSet rs = ps.executeQuery()) {
                    Long moId = obj.getMainObjectId();
                    int amount = 0;
                    // amount counts rows; the transaction restarts when the count passes 1000. For
                    // example, at row 1001 ++amount gives 1001 > 1000, so it restarts and amount
                    // resets to 0, which bounds each transaction's length.
                    try (Transaction t = new Transaction(-1)) {
                        while (rs.next()) {
                            try {
                                // A left object that fails to load is skipped silently but still
                                // counts toward the restart threshold.
                                clearCache(moId, sessionController.getGlobalObjectById(rs.getLong(1)));
                            } catch (Exception ex) {
                                // skip objects that cannot be loaded
                            }
                            if (++amount > 1000) {
                                t.restart();
                                amount = 0;
                            }
                        }
                        t.commit();
                    }
                }
            }
        }
    }

    /**
     * Removes the objects from cache recursively if necessary
     *
     * @param mainObjId
     * @param object
     * @throws Exception
     */
    private static void clearCache(Long mainObjId, GlobalObjectClientBean object) throws Exception {
        // Recurses through index sub-objects. The main object itself is never invalidated, but its
        // sub-objects are still walked.
        MessageUtils mu = new MessageUtils();
        if (!mainObjId.equals(object.getId())) {
            SuperObjectClientCachedBean.invalidateCachedObject(object.getId());
            // Send update Path to force client cleanup
            mu.sendUpdatePathEvent(object, null);
        }

        // take care of sub-objects
        for (SuperObjectClientBean subObject : object.getIndexSubObjects()) {
            // Skipping a sub-object equal to its parent prevents the method from recursing
            // directly into the same object.
            if (subObject instanceof GlobalObjectClientBean && !subObject.equals(object)) {
                clearCache(mainObjId, (GlobalObjectClientBean) subObject);
            }
        }
    }
}
