/*
 * Keeps a sub-change date on folder relations current by draining a work queue of object ids on a
 * background thread. start waits until the auto update has finished before it launches the thread,
 * and stop clears the flag that the five-second polling loop checks. Each pass reads up to 500
 * entries and walks from each object up its leftward folder relations to the parents. It stamps
 * every relation with one shared timestamp and then deletes the entry. addToPathDateQueue is the
 * producer side, and the Active flag under the metadb base decides whether either side does
 * anything.
 */
package valdator.roi.ejb.mbeans;

import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.commons.server.ServiceUtils;
import valdator.roi.ejb.client.beans.FolderRelationObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.GenericMultiQueueBean;
import valdator.roi.ejb.common.GenericMultiQueueHelper;
import valdator.roi.ejb.common.MetaDbSuperCache;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.Transaction;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PathDateService implements PathDateServiceMBean, Runnable
{
  private static final String METADB_BASE = "MAIN_MODULE_MANAGEMENT/roi/control/pathdate/";

  /**
   * Created on the first successful connect and reused after that; it stays null until then.
   */
  private SessionController sessionController = null;

  /**
   * Queue name shared by the producer addToPathDateQueue and the consumer loop in doJob.
   */
  public static String QUEUE_IDENT = "PathDateService";

  /**
   * The outer loop reads this only between passes, so a pass that is draining the queue runs to
   * its end after stop.
   */
  private boolean running = true;

  @Override
  public void start()
  {
    System.out.println("---------- Starting Path Date Service -------------");
    ValdatorCoreStartDescLogger startLogger = new ValdatorCoreStartDescLogger();
    startLogger.writeDescToFile("Starting path date service...\n\n", "");
    
    // Inside the anonymous Runnable, this would mean the anonymous instance, so the service is
    // captured here for the new Thread.
    final Runnable self = this;
    ServiceUtils.whenAutoUpdateFinished(new Runnable()
    {
      @Override
      public void run()
      {
        new Thread(self).start();
      }
    });
  }

  @Override
  public void stop()
  {
    System.out.println("---------- Stopping Path Date Service -------------");
    this.running = false;
  }

  @Override
  public void run()
  {
    System.out.println("PathDateService: Service is started");
    doJob();
  }

  public void doJob()
  {
    try
    {
      // verbindungsaufbau am spaeteren ablauf pruefen
      this.connect();
    }
    catch (Exception ex)
    {
    }
    while (this.running == true)
    {
      try
      {
        // verbindungsaufbau am spaeteren ablauf pruefen
        this.connect();
        // Paces polling; exceptions from connect or an interrupted sleep are swallowed so that the
        // loop keeps going.
        Thread.sleep(5000);
      }
      catch (Exception ex)
      {
      }
      // In import mode, or while the Active flag is off, the pass is skipped and the check comes
      // back after the next sleep.
      if (SessionController.getImportMode())
      {
        continue;
      }
      if (isActive(this.sessionController) == false)
      {
        continue;
      }
      try
      {
        boolean hasMore = true;
        while (hasMore && !SessionController.getImportMode())
        {
          // verbindungsaufbau am spaeteren ablauf pruefen
          this.connect();

          GenericMultiQueueHelper queue = new GenericMultiQueueHelper();

          // Fetches at most 500 entries; the inner loop repeats until a fetch returns none, so a
          // backlog of 1200 drains as 500, 500, 200 with no sleep in between.
          List<GenericMultiQueueBean> entries = queue.getQueueEntries(null, QUEUE_IDENT, 500);

          // One timestamp per batch, so every relation touched in the batch gets the same
          // sub-change date.
          Date date = new Date();

          // Shared by the whole batch; if two queued siblings lead to the same parent folder, only
          // the first walk stamps that parent.
          Set<Long> done = new HashSet<Long>();

          if (entries != null && entries.size() > 0)
          {
            if (SessionController.getImportMode())
            {
              break;
            }

            for (GenericMultiQueueBean entry : entries)
            {
              if (SessionController.getImportMode())
              {
                break;
              }
              // The entry is deleted only after its walk returns; an exception jumps to the outer
              // catch and leaves this entry and the rest of the batch queued.
              this.pathWalker(entry.id, date, done);
              this.connect();
              queue.deleteQueueEntry(entry.id, entry.sortId, QUEUE_IDENT);
            }
          }
          else
          {
            hasMore = false;
          }
        }
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
  }

  public static boolean isActive(SessionController sc)
  {
    return MetaDbSuperCache.isTrue(sc, METADB_BASE + "Active");
  }

  /**
   * Skips ids already handled in this batch; an id whose object cannot be loaded is recorded as
   * done, and the caller still deletes its entry.
   */
  private void pathWalker(long id, Date date, Set<Long> done) throws Exception
  {
    try
    {
      if (done.contains(id))
      {
        return;
      }

      GlobalObjectClientBean startObject = null;
      try
      {
        startObject = this.sessionController.getGlobalObjectById(new Long(id));
      }
      catch (Exception ignore)
      {
      }

      if (startObject != null)
      {
        this.pathWalkerRec(startObject, done, date);
      }
      else
      {
        done.add(id);
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace(System.err);
      throw ex;
    }
  }

  /**
   * Marks the object visited before following its relations, which stops cycles; each leftward
   * folder relation gets the date in its own committed transaction before the walk recurses into
   * its left object.
   */
  private void pathWalkerRec(GlobalObjectClientBean object, Set<Long> ids, Date date) throws Exception
  {
    Long id = object.getId();
    if (!ids.contains(id))
    {
      ids.add(id);

      RelationObjectClientBean[] leftRelations = object.getLeftwardRelations(FolderRelationObjectClientBean.CLASS_NAME);
      if (leftRelations != null)
      {
        for (RelationObjectClientBean relation : leftRelations)
        {
          // Auditing is off only around the date write and is turned back on in finally, even if
          // the commit throws.
          object.getSessionController().setAuditEnable(false);
          FolderRelationObjectClientBean folderRel = (FolderRelationObjectClientBean) relation;
          try
          {
            try (Transaction t = new Transaction())
            {
              folderRel.setSubChangeDate(date);
              t.commit();
            }
          }
          finally
          {
            object.getSessionController().setAuditEnable(true);
          }

          GlobalObjectClientBean parentObj = null;
          try
          {
            // A left object that cannot be loaded ends this branch, but the remaining relations
            // are still handled.
            parentObj = folderRel.getLeftObject();
          }
          catch (Exception ignore)
          {
          }

          if (parentObj != null)
          {
            this.pathWalkerRec(parentObj, ids, date);
          }
        }
      }
    }
  }

  /**
   * The first call connects as the configured system user; a failure is printed and leaves the
   * controller null, so the next call tries again. Later calls only reconnect the existing
   * controller if needed.
   */
  private void connect() throws Exception
  {
    if (this.sessionController == null)
    {
      try
      {
        RoiProperties rp = new RoiProperties();
        CredentialObject credential = new CredentialObject();
        credential.setUserName(rp.getRoiSystemUser());
        credential.setModulInfo("PathDateService");
        credential.setAuthInterface(new ServiceAuthInterface());
        this.sessionController = SessionController.connect(credential);
      }
      catch (Exception ex)
      {
        ex.printStackTrace(System.err);
      }
    }
    else
    {
      this.sessionController.reconnectIfNeeded();
    }
  }

  public static void addToPathDateQueue(GlobalObjectClientBean obj) throws Exception
  {
    // Outside cluster mode and while the Active flag is on, the object's id is enqueued; otherwise
    // the call does nothing.
    if (!obj.getSessionController().isInClusterMode() && isActive(obj.getSessionController()))
    {
      GenericMultiQueueHelper queue = new GenericMultiQueueHelper();
      queue.createQueueEntry(obj.getId(), QUEUE_IDENT);
    }
  }

}
