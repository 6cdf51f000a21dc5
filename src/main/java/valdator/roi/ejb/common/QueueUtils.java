/*
 * Helpers for queue tables that have an id and a sortid column. add gathers ids per table during
 * the caller's transaction, writes them just before commit and runs a wake handler after commit.
 * clearDuplicates, remove, count and insert work directly on a table through JDBC.
 */
package valdator.roi.ejb.common;

import valdator.roi.statistic.metadata.MetadataInheritanceStatistic;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

public class QueueUtils {
    public final static String QUEUE_TOMETADATAINHERITANCEINDEX = "tometadatainheritanceindex";
    public final static String QUEUE_TOPATHINDEX = "topathindex";

    private static final MetadataInheritanceStatistic stat = MetadataInheritanceStatistic.getInstance();
    private static final String ME = QueueUtils.class.getName();

    public interface WakeHandler {
        void run() throws Exception;
    }

    public static void remove(Connection conn, String table, long id, long sortId) throws SQLException {
        delete(conn, table, id, sortId);
    }

    private static void delete(Connection conn, String table, long id, long sortId) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement("delete from " + table + " where id=? and sortid=?")) {
            ps.setLong(1, id);
            ps.setLong(2, sortId);
            ps.execute();
        }
    }

    /**
     * Requires a thread transaction. Ids collect in a set per table, so adding id 7 twice in one
     * transaction inserts one row. Only the first call per table registers the before-commit
     * insert and the after-commit handler, so handlers passed by later calls in that transaction
     * are not run.
     */
    public static void add(String table, long id, WakeHandler handler) throws Exception {
        if (RoiTransactionHandler.getThreadTransaction() == null) {
            throw new IllegalStateException(table + " consistency violation: Enclosing transaction required");
        }
        Set<Long> entries = (Set<Long>) Transaction.get(ME + "_" + table);
        if (entries == null) {
            Transaction.put(ME + "_" + table, entries = new HashSet<>());
            Set<Long> myEntries = entries;
            Transaction.beforeCommit(ME + "_" + table, () -> {
                // The inserts use a connection obtained here rather than one passed in by the
                // caller.
                try (Connection conn = new ConnectionUtils().getConnection()) {
                    for (Long entry : myEntries) {
                        stat.debug().objectId(entry).send("put entry to queue");
                        insert(conn, table, entry);
                    }
                }
            });
            Transaction.afterCommit(ME + "_" + table, () -> handler.run());
        }
        entries.add(id);
    }

    /**
     * Keeps the row with the given sortId and deletes every other row for the same id; e.g.
     * sortids 3, 5 and 8 for id 42 with sortId 5 leave only 5.
     */
    public static void clearDuplicates(Connection conn, String table, long id, long sortId) throws SQLException {
        try (
             PreparedStatement ps = conn.prepareStatement("select sortid from " + table + " where id=? and sortid<>?");
        ) {
            ps.setLong(1, id);
            ps.setLong(2, sortId);
            try (
                 ResultSet rs = ps.executeQuery()
            ) {
                while (rs.next()) {
                    delete(conn, table, id, rs.getLong(1));
                }
            }
        }
    }

    public static long count(String table) throws Exception {
        try (
             Connection conn = new ConnectionUtils().getConnection()
        ) {
            // Counts the span from lowest to highest sortid, so 10 and 14 give 5 even if rows are
            // missing between them; an empty table yields SQL null, which getLong reads as 0.
            try (
                 PreparedStatement ps = conn.prepareStatement("select max(sortid) - min(sortid) + 1 from " + table);
                 ResultSet rs = ps.executeQuery()
            ) {
                if (rs != null && rs.next()) {
                    return rs.getLong(1);
                }
            } catch (Exception e) {
                // Query errors are logged as warnings, and the method then returns 0.
                stat.warning(e);
            }
            return 0;
        }
    }

    public static void insert(Connection conn, String table, long id) throws SQLException {
        // Only id is written; sortid is not supplied here.
        try (PreparedStatement ps = conn.prepareStatement("insert into " + table + " (id) values (?)")) {
            ps.setLong(1, id);
            ps.execute();
        }
    }
}
