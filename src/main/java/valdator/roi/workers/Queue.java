/*
 * Turns entries of a named persistent multi-queue into Worker jobs. collect reads entries after a
 * stored sortId cursor, and each job loads the global object with the entry's id and passes both
 * to the Worker callback. An entry is deleted through Item.done, or when its object is not found;
 * any other failure is logged and the entry stays. queue and count add and count entries under the
 * same ident.
 */
package valdator.roi.workers;

import valdator.commons.statistic.Statistic;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.GenericMultiQueueBean;
import valdator.roi.ejb.common.GenericMultiQueueHelper;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.exception.RoiException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Queue {

  /**
   * Runs on a pool thread for each loaded entry; an exception is logged and the entry is kept.
   */
  interface Worker {
    void work(Item item) throws Exception;
  }

  /**
   * Handle given to the callback; done deletes the entry and logs, rather than throws, a delete
   * failure.
   */
  public class Item {
    private final GenericMultiQueueBean item;
    private final GlobalObjectClientBean object;

    private Item(GenericMultiQueueBean item, GlobalObjectClientBean object){
      this.item = item;
      this.object = object;
    }

    public GlobalObjectClientBean getObject(){
      return object;
    }

    public Long getId(){
      return item.id;
    }

    public String getData(){
      return item.data;
    }

    public void done(){
      Queue.this.done(item);
    }
  }


  private final static String ME = Queue.class.getName();
  private final Statistic stat;
  private final String ident;
  private final Worker worker;
  /**
   * sortId of the last entry handed out; 0 means read from the start of the queue.
   */
  private long cursor;


  public Queue(Statistic stat, String ident, Worker worker){
    this.stat = stat;
    this.ident = ident;
    this.worker = worker;
  }

  public Collection<Job> collect(int limit){
    List<Job> work = new ArrayList<>(limit);
    try {
      boolean empty = true;
      for (GenericMultiQueueBean item : new GenericMultiQueueHelper().getQueueEntries(null, ident, limit, cursor)) {
        // The job id joins entry id and data, so Worker skips an entry with the same id and data
        // while an earlier one is still pending.
        work.add(new Job(item.id + ";" + item.data, () -> {
          long time = System.currentTimeMillis();
          try {
            GlobalObjectClientBean object;
            try {
              object = SessionControllerAdmin.getService(ME).getGlobalObjectById(item.id);
            } catch (Exception e) {
              // When log reports the object as not found, the entry is deleted so it is not
              // retried; other load errors keep it.
              if (log(e, item)) {
                done(item);
              }
              return;
            }
            try {
              worker.work(new Item(item, object));
            } catch (Exception e) {
              log(e, item);
            }
          } finally {
            stat.measure("Job duration", "ms", System.currentTimeMillis() - time);
          }
        }));
        empty = false;
        cursor = item.sortId;
      }
      // A non-empty batch, or an empty one read from the start, ends the call. An empty batch
      // after a nonzero cursor means the end was passed, so the cursor is reset to 0 and the queue
      // is read once more; that call stops because the cursor is then 0.
      if (!empty || cursor == 0) {
        return work;
      }
      cursor = 0;
      return collect(limit);
    } catch (Exception e) {
      stat.error(e, "Error while collecting work");
    }
    return work;
  }

  public void queue(long id, String data, Runnable callback) throws Exception {
    new GenericMultiQueueHelper().createQueueEntry(id, ident, data, callback);
  }

  public long count() throws Exception {
    return new GenericMultiQueueHelper().getQueueEntryCount(ident);
  }

  private void done(GenericMultiQueueBean item){
    try {
      new GenericMultiQueueHelper().deleteQueueEntry(item);
    } catch (Exception e) {
      stat.error()
        .exception(e)
        .objectId(item.id)
        .send("Error while removing queue entry: sortId: " + item.sortId + ", data: " + item.data);
    }
  }

  private boolean log(Exception e, GenericMultiQueueBean item){
    if (isNotFound(e)) {
      stat.info()
        .exception(e)
        .objectId(item.id)
        .send("Object not found while handling item");
      return true;
    }
    stat.error()
      .exception(e)
      .objectId(item.id)
      .send("Error while handling item");
    return false;
  }

  private static boolean isNotFound(Exception e){
    // Only a RoiException with error code 101 counts as not found; every other exception is logged
    // as an error.
    return e instanceof RoiException && ((RoiException) e).getErrorCode() == 101;
  }
}
