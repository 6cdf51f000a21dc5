/*
 * Works through the topathindex queue one object at a time on a single background thread and sends
 * path update events for each object and everything beneath it. The static initializer starts the
 * thread once the auto update has finished. Between passes the thread waits up to ten seconds, and
 * wake ends the wait early. Each pass takes the entry with the smallest SORTID, drops the other
 * entries for that object id, walks the object and removes the entry, until none remain.
 * Statistics record the queue size and errors; a failure raises a sticky warning and a complete
 * pass clears it.
 */
package valdator.roi.ejb.mbeans;

import valdator.commons.cron.Trace;
import valdator.commons.server.ServiceUtils;
import valdator.commons.statistic.Statistic;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientCachedBean;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.QueueUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.ejb.common.TransactionAmount;
import valdator.roi.ejb.messaging.common.MessageUtils;
import valdator.roi.statistic.searchengine.IndexStatistic;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Set;

public class PathIndexService
{
  private static final String STICKY_WARNING_NO_TO_PATH_INDEX_PROGRESS = "STICKY_WARNING_NO_PATH_INDEX_PROGRESS";
  private final static IndexStatistic stat = IndexStatistic.getInstance();

  /**
   * Runs for as long as the process does; an exception from one pass is recorded, and the loop
   * sleeps and tries again.
   */
  private static final Thread thread = new Thread(() ->
  {
    try (Trace.Auto trace = Trace.auto("topathindex service"))
    {
      while (true)
      {
        try
        {
          trace.waiting("Sleeping");
          sleep(10000);
          trace.working("Working");
          work(trace);
        }
        catch (Exception ex)
        {
          trace.failed();
          stat.error(ex);
        }
      }
    }
  });

  static
  {
    stat.setServiceStatus(Statistic.ServiceStatus.NOT_STARTED_YET);
    ServiceUtils.whenAutoUpdateFinished(thread::start);
  }

  private static void sleep(final long timeout) throws InterruptedException
  {
    // Waits on the thread object's monitor; wake notifies on the same monitor, so it can end the
    // pause before the timeout.
    synchronized (thread)
    {
      thread.wait(timeout);
    }
  }

  public static void wake()
  {
    synchronized (thread)
    {
      thread.notifyAll();
    }
  }

  private static void work(Trace.Auto trace)
  {
    try
    {
      // In import mode the queue is left untouched until a later pass.
      if (SessionController.getImportMode())
      {
        return;
      }
      trace.starting();
      stat.debug().send("work");

      final SessionController sc = SessionControllerAdmin.getService(PathIndexService.class);

      boolean hasMore = false;
      do
      {
        sc.reconnectIfNeeded();
        stat.setServiceStatus(Statistic.ServiceStatus.RUNNING);

        // Messdaten ermitteln
        trace.working("Counting tables");
        try (final Connection conn = new ConnectionUtils(sc).getConnection())
        {
          // Measured on every iteration, so the statistic follows the queue as it shrinks.
          final long queueSize = QueueUtils.count("topathindex");
          stat.measure("Index queue size: To Path Index", queueSize);
        }

        long id = -1;
        long minSortId = -1;

        // Kleinste Sort id der Queue und die zugehoerige Objektid ermitteln
        try (final Connection conn = new ConnectionUtils(sc).getConnection())
        {
          // On an empty table MIN yields SQL NULL, which getLong reads as 0. Unless an entry has
          // SORTID 0, the second select then finds no row, id stays -1 and the loop ends.
          final String minSelect = "select min(SORTID) from topathindex";
          try (final PreparedStatement ps = conn.prepareStatement(minSelect))
          {
            try (final ResultSet rs = ps.executeQuery())
            {
              if ((rs != null) && rs.next())
              {
                minSortId = rs.getLong(1);
              }
            }
          }
          if (minSortId >= 0)
          {
            final String select = "select ID,SORTID from topathindex where SORTID = ?";
            try (final PreparedStatement ps = conn.prepareStatement(select))
            {
              ps.setLong(1, minSortId);

              try (final ResultSet rs = ps.executeQuery())
              {
                if ((rs != null) && rs.next())
                {
                  id = rs.getLong(1);
                }
              }
            }
          }
        }

        hasMore = false;

        // Only a positive id counts as work; -1 means that no entry was found.
        if (id > 0)
        {
          // Doppelte Queueelemente mit derselben Objektid entfernen.
          try (final Transaction t = new Transaction())
          {
            try (final Connection conn = new ConnectionUtils(sc).getConnection())
            {
              QueueUtils.clearDuplicates(conn, "topathindex", id, minSortId);
            }
            t.commit();
          }

          stat.debug().objectId(id).send("handling object");
          hasMore = true;

          // Pfad-Update fuer das Objekt und seine Unterobjekte ausloesen.
          try
          {
            // A failing walk is only logged, and the entry is still removed below, so one bad
            // object cannot hold up the queue.
            pathWalker(sc, id);
          }
          catch (final Exception ex)
          {
            stat.error().detail("An error has occurred in PathIndexService.").objectId(id).exception(ex).send("ToPathIndex queue not progressing");
          }

          // Bearbeitetes Queueelement aus der Queue entfernen.
          try (final Transaction t = new Transaction())
          {
            try (final Connection conn = new ConnectionUtils(sc).getConnection())
            {
              stat.debug().objectId(id).send("object finished, remove from queue: sortId: " + minSortId);
              QueueUtils.remove(conn, "topathindex", id, minSortId);
            }
            t.commit();
          }
        }
      }
      while (hasMore);

      // Reached only when a pass finishes normally, which also clears a sticky warning left by an
      // earlier failed pass.
      stat.setServiceStatus(Statistic.ServiceStatus.STOPPED);
      stat.clearStickyLogEntry(STICKY_WARNING_NO_TO_PATH_INDEX_PROGRESS);
    }
    catch (final Throwable error)
    {
      stat.error().detail("An error has occurred in PathIndexService that prevented the path inheritance queue from being processed.").exception(error).sticky(STICKY_WARNING_NO_TO_PATH_INDEX_PROGRESS).send("ToPathIndex queue not progressing");
    }
  }

  /**
   * Laedt das Objekt mit der ID und loest fuer es und rekursiv fuer alle
   * Unterobjekte ein Pfad-Update aus.
   */
  private static void pathWalker(final SessionController sc, final long id) throws Exception
  {
    stat.debug().objectId(id).send("PathIndex: Begin PathWalk");
    GlobalObjectClientBean obj = null;
    try (final Transaction t = new Transaction(-1))
    {
      // pathWalkerRec calls bulkedCommit once per object, and the final commit below covers
      // whatever those calls leave open.
      final TransactionAmount tHelper = new TransactionAmount(t, 100);
      try
      {
        // An object that cannot be loaded is skipped silently, and the transaction still commits.
        obj = sc.getGlobalObjectById(new Long(id));
      }
      catch (final Exception ignore)
      {
      }
      if (obj != null)
      {
        pathWalkerRec(tHelper, obj, new HashSet<>());
      }
      t.commit();
    }
    stat.debug().objectId(id).send("PathIndex: End PathWalk");
  }

  /**
   * Drops the cached copy, sends a path update event, then descends into folder items and index
   * sub-objects. ids holds the ids reached as children, so an object shared by several parents is
   * handled once. The equals check keeps an object from recursing into itself.
   */
  private static void pathWalkerRec(final TransactionAmount tHelper, final GlobalObjectClientBean gocb, Set<Long> ids) throws Exception
  {
    SuperObjectClientCachedBean.invalidateCachedObject(gocb.getId());

    MessageUtils mu = new MessageUtils();
    mu.sendUpdatePathEvent(gocb, null);

    tHelper.bulkedCommit();

    if ((gocb instanceof FolderObjectClientBean))
    {
      for (GlobalObjectClientBean item : ((FolderObjectClientBean) gocb).items())
      {
        // Set.add returns false for an id already present, so this both tests and records the
        // visit.
        if (ids.add(item.getId()))
        {
          pathWalkerRec(tHelper, item, ids);
        }
      }
    }

    for (SuperObjectClientBean subObject : gocb.getIndexSubObjects())
    {
      if (subObject instanceof GlobalObjectClientBean && !subObject.equals(gocb))
      {
        if (ids.add(subObject.getId()))
        {
          pathWalkerRec(tHelper, (GlobalObjectClientBean) subObject, ids);
        }
      }
    }
  }
}
