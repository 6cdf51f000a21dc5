/*
 * Singleton worker that sends update events for global objects placed on the persistent
 * ReindexQueue, and for the members of group objects. queue adds an entry and wakes the loop
 * through the callback. collect delegates to the Queue; each job sends the events, removes the
 * entry and commits in one transaction. Concurrency comes from the meta database, with 1 as the
 * default, and the loop starts once Startup reports ready.
 */
package valdator.roi.workers;

import valdator.roi.common.Startup;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.ejb.messaging.common.MessageUtils;

import java.util.Collection;

public class ReindexWorker extends Worker {

  private static final String METADB_CONCURRENCY = "MAIN_MODULE_MANAGEMENT/workers/ReindexWorker/Concurrency";

  private final static ReindexWorker instance = new ReindexWorker();
  /**
   * An exception from activateReindex skips done and commit, so the entry stays queued and the
   * Queue logs the error.
   */
  private final Queue queue = new Queue(stat, "ReindexQueue", item -> {
    try (Transaction t = new Transaction()) {
      activateReindex(item.getObject());
      item.done();
      t.commit();
    }
  });


  public static void queue(GlobalObjectClientBean object) throws Exception {
    instance.queue.queue(object.getId(), null, () -> instance.wake());
  }


  protected ReindexWorker(){
    super("ReindexWorker", SessionControllerAdmin.getService(ReindexWorker.class).getMetaDbInstance().getInt(METADB_CONCURRENCY, 1));
    Startup.whenReady(() -> start());
  }

  protected Collection<Job> collect(int limit, boolean idle){
    return queue.collect(limit);
  }

  private void activateReindex(GlobalObjectClientBean gocb) throws Exception
  {
    MessageUtils mu = new MessageUtils();

    mu.sendUpdateEvent(gocb, gocb.getDefinition(gocb.getSessionController()));

    // The members of a group include those of its nested groups, so every member also gets an
    // update event, and a membership cycle is not walked again.
    if (gocb instanceof DirectoryGroupObjectClientBean)
    {
      DirectoryGroupObjectClientBean dgocb = (DirectoryGroupObjectClientBean) gocb;
      for (DirectoryObjectClientBean member : dgocb.getAllMembers())
      {
        mu.sendUpdateEvent(member, member.getDefinition(member.getSessionController()));
      }
    }
  }
}
