/*
 * Manages text-index work queues held in three priority tables. insert(priority, id, uuid) gathers
 * entries per id in a transaction-scoped map. The first call in a transaction registers a
 * before-commit hook and an after-commit hook. Before commit, the hook writes every entry through
 * a new connection; after commit, TextIndexService.wake() runs. collect reads a batch across the
 * three queues, and clearDuplicates and delete remove queued rows.
 */
package valdator.roi.ejb.common;

import valdator.roi.common.beans.IndexObjectHolder;
import valdator.roi.ejb.database.common.DatabaseUtils;
import valdator.roi.ejb.mbeans.TextIndexService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TextIndexQueue
{
  private static final String ME = TextIndexQueue.class.getName();

  public static void insert(int priority, long id, String uuid) throws Exception
  {
    // A thread transaction is required because the queued rows are written only by the commit
    // hook.
    if (RoiTransactionHandler.getThreadTransaction() == null)
      throw new IllegalStateException("Index consistency violation: Enclosing transaction required");

    // The map is keyed by raw id, so an id queued several times in one transaction gives one row.
    Map<Long, IndexObjectHolder> map = (Map<Long, IndexObjectHolder>) Transaction.get(ME);
    if (map == null)
    {
      Transaction.put(ME, map = new HashMap<>());
      // A final copy is needed for the lambda because map is assigned in this block.
      Map<Long, IndexObjectHolder> myMap = map;
      Transaction.beforeCommit(ME, () ->
      {
        try (Connection conn = new ConnectionUtils().getConnection())
        {
          for (IndexObjectHolder ioh : myMap.values())
            insert(conn, ioh);
        }
      });
      Transaction.afterCommit(ME, () -> TextIndexService.wake());
    }
    IndexObjectHolder other = map.get(id);
    // A lower priority number wins. Existing 0 with new 2 keeps the 0 entry; existing 2 with new 0
    // replaces it. An equal priority replaces it, taking the newer uuid.
    if (other != null && other.getPriority() < priority)
      return;

    map.put(id, new IndexObjectHolder(priority, id, uuid, -1));
  }

  public static void insert(Connection conn, IndexObjectHolder ioh) throws SQLException
  {
    // The table name comes from the holder's queue and is concatenated into the SQL; only id and
    // uuid are written.
    try (PreparedStatement ps = conn.prepareStatement("insert into " + ioh.getQueue() + " (id, uuid) values (?, ?)"))
    {
      ps.setLong(1, ioh.getRawId());
      ps.setString(2, ioh.getUuid());
      ps.execute();
    }
  }

  public static List<IndexObjectHolder> collect(Connection conn, int limit) throws Exception
  {
    List<IndexObjectHolder> work = new ArrayList<>(limit);
    
    // Integer division: a limit of 10 asks for 5, 3 and 1 rows, so the first pass can return fewer
    // than limit. A negative limit makes the ArrayList above throw.
    collect(conn, 0, limit / 2, work);
    collect(conn, 1, limit / 3, work);
    collect(conn, 2, limit / 6, work);

    for (int i = 0; i < 3; i++)
    {
      // Top-up goes in priority order, 0 first, until limit is reached.
      int remaining = limit - work.size();
      if (remaining <= 0)
        break;
      // Rows that the first pass already collected are read again here and skipped.
      Set<Long> seen = new HashSet<>();
      for (IndexObjectHolder ioh : work)
        if (ioh.getPriority() == i)
          seen.add(ioh.getSortId());
      List<IndexObjectHolder> more = new ArrayList<>();
      // Example: limit 10 with 8 rows in queue 0 and the others empty. The first pass takes 5;
      // here seen = 5 and remaining = 5, so 10 are requested, 8 come back and 3 new ones are
      // added. This relies on limitQuery returning the same leading rows as the first pass.
      collect(conn, i, seen.size() + remaining, more);
      for (IndexObjectHolder ioh : more)
        if (work.size() < limit && !seen.contains(ioh.getSortId()))
          work.add(ioh);
    }
    return work;
  }

  public static void clearDuplicates(Connection conn, IndexObjectHolder ioh) throws SQLException
  {
    // In the holder's own queue its row survives; in the other queues every row for the id goes,
    // unless one happens to share its sortid.
    clearDuplicates(conn, 0, ioh);
    clearDuplicates(conn, 1, ioh);
    clearDuplicates(conn, 2, ioh);
  }

  public static void delete(Connection conn, IndexObjectHolder ioh) throws SQLException
  {
    delete(conn, ioh.getQueue(), ioh.getRawId(), ioh.getSortId());
  }

  private static void collect(Connection conn, int priority, int limit, Collection<IndexObjectHolder> work) throws Exception
  {
    String queue = IndexObjectHolder.getQueue(priority);
    try (PreparedStatement ps = conn.prepareStatement(DatabaseUtils.getDatabaseInterface().limitQuery("id, uuid, sortid", queue, null,
        "sortid", limit));)
    {
      try (ResultSet rs = ps.executeQuery())
      {
        while (rs.next())
          work.add(new IndexObjectHolder(priority, rs.getLong(1), rs.getString(2), rs.getLong(3)));
      }
    }
  }

  private static void clearDuplicates(Connection conn, int priority, IndexObjectHolder ioh) throws SQLException
  {
    String queue = IndexObjectHolder.getQueue(priority);
    try (PreparedStatement ps = conn.prepareStatement("select sortid from " + queue + " where id=? and sortid<>?"))
    {
      ps.setLong(1, ioh.getRawId());
      ps.setLong(2, ioh.getSortId());

      try (ResultSet rs = ps.executeQuery())
      {
        while (rs.next())
        {
          // Rows are deleted one (id, sortid) pair at a time while the select's result set is
          // still open on the same connection.
          delete(conn, queue, ioh.getRawId(), rs.getLong(1));
        }
      }
    }
  }

  private static void delete(Connection conn, String queue, long id, long sortId) throws SQLException
  {
    try (PreparedStatement ps = conn.prepareStatement("delete from " + queue + " where id=? and sortid=?");)
    {
      ps.setLong(1, id);
      ps.setLong(2, sortId);
      ps.execute();
    }
  }
}
