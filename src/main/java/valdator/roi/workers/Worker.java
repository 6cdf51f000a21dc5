/*
 * Base scheduler: each worker has a fixed-size thread pool and one loop thread that repeatedly
 * asks collect for jobs and submits them. The loop keeps at most concurrency times 150 jobs in
 * flight, skips ids that are still pending, and starts a cycle at most once per second. With no
 * work, or fewer jobs than threads, it waits on signal for up to ten seconds or until wake;
 * otherwise it blocks until about two thirds of the pending jobs finish.
 */
package valdator.roi.workers;

import valdator.commons.statistic.SystemStatistic;
import valdator.roi.statistic.workers.WorkersSubStatistic;

import java.util.Collection;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class Worker {

  private final static long IDLE_TIMEOUT = 10000;
  private final static long MIN_CYCLE_TIME = 1000;
  private final static int JOBS_PER_THREAD = 150;


  private final String name;
  private int concurrency;
  private final ThreadPoolExecutor pool;
  private final CompletionService<?> service;
  private boolean active;
  /**
   * capacity and pending are set by the loop each cycle for getCapacity and getPending.
   */
  private int capacity;
  private int pending;
  private final Object signal = new Object();

  protected final SystemStatistic stat;


  protected Worker(String name, int concurrency){
    if (name == null) {
      throw new NullPointerException("Worker name may not be null");
    }
    this.name = name;
    Workers.put(name, this);
    this.concurrency = concurrency;
    // Core and maximum sizes are equal and at least one, even at concurrency 0; the unbounded
    // queue holds any further jobs.
    pool = new ThreadPoolExecutor(
      Math.max(concurrency, 1),
      Math.max(concurrency, 1),
      0L,
      TimeUnit.MILLISECONDS,
      new LinkedBlockingQueue<>());
    service = new ExecutorCompletionService<>(pool);
    stat = WorkersSubStatistic.getInstance(name);
  }

  public String getName(){
    return name;
  }

  public final synchronized void setConcurrency(int concurrency){
    if (concurrency == this.concurrency) {
      return;
    }
    // Core must never exceed maximum, so when growing the maximum is raised first, and when
    // shrinking the core is lowered first.
    if (concurrency > this.concurrency) {
      pool.setMaximumPoolSize(Math.max(concurrency, 1));
      pool.setCorePoolSize(Math.max(concurrency, 1));
    } else {
      pool.setCorePoolSize(Math.max(concurrency, 1));
      pool.setMaximumPoolSize(Math.max(concurrency, 1));
    }
    this.concurrency = concurrency;
  }

  public int getConcurrency(){
    return concurrency;
  }

  public int getCapacity(){
    return capacity;
  }

  public int getPending(){
    return pending;
  }

  public void start(){
    if (!active) {
      active = true;
      new Thread(() -> run(), name).start();
    }
  }

  public void stop(){
    active = false;
  }

  public void remove(){
    stop();
    Workers.remove(name);
  }

  private void run(){
    try {
      Map<Future<?>, String> pending = new IdentityHashMap<>();
      Set<String> pendingIds = new HashSet<>();
      long nextCycleStart = 0;
      boolean idle = true;

      while (active) {
        // Concurrency 0 or less pauses collection; the loop checks again after each idle wait.
        if (concurrency <= 0) {
          stat.debug("Deactivated, sitting idle");
          idle();
          continue;
        }
        // throttle
        long now = System.currentTimeMillis();
        if (nextCycleStart > now) {
          try {
            Thread.sleep(nextCycleStart - now);
          } catch (InterruptedException e) {
            stat.warning(e, "Interrupted while throttling");
          }
        }
        // The next start is fixed before collecting, so a cycle including collection and waiting
        // lasts at least one second.
        nextCycleStart = System.currentTimeMillis() + MIN_CYCLE_TIME;
        // collect work
        stat.debug("Collecting jobs");
        // Concurrency 4 gives capacity 600; with 250 jobs pending, collect is asked for 350.
        capacity = concurrency * JOBS_PER_THREAD;
        int free = capacity - pending.size();
        if (free > 0) {
          for (Job job : collect(free, idle)) {
            stat.debug("Considering job: " + job.id);
            if (pendingIds.add(job.id)) {
              stat.debug("Submitting job: " + job.id);
              pending.put(service.submit(job.worker, null), job.id);
            } else {
              stat.debug("Job still pending: " + job.id);
            }
          }
        }
        // wait for pending jobs
        int waiting = this.pending = pending.size();
        // The idle flag passed to the next collect is true only after a cycle that ended with no
        // pending jobs.
        idle = false;
        if (waiting <= 0) {
          stat.debug("No work, sitting idle");
          idle = true;
          idle();
          continue;
        } else if (waiting < concurrency) {
          stat.debug("Not enough work, sitting idle");
          idle();
          Future<?> work;
          // With fewer jobs than threads the loop never blocks on take; after waiting, it reaps
          // only the jobs already done.
          while ((work = service.poll()) != null) {
            finish(work, pending, pendingIds);
          }
          continue;
        } else {
          stat.debug(waiting + " jobs pending");
        }
        // With 9 pending it waits for 6; with 1 pending the formula gives 0, so at least one is
        // awaited.
        int waitFor = Math.max(1, (waiting / 3) * 2);
        stat.debug("Waiting for " + waitFor + " jobs to finish");
        for (int i = 0; i < waitFor && active; i++) {
          try {
            finish(service.take(), pending, pendingIds);
          } catch (InterruptedException e) {
            stat.warning(e, "Interrupted while waiting");
          }
        }
      }
    } finally {
      // Clears active even when the loop dies from an exception, so start can launch a new thread.
      active = false;
    }
  }

  protected void wake(){
    synchronized (signal) {
      signal.notifyAll();
    }
  }

  /**
   * Waits at most IDLE_TIMEOUT ms and returns early when wake notifies signal.
   */
  private void idle(){
    synchronized (signal) {
      try {
        signal.wait(IDLE_TIMEOUT);
      } catch (InterruptedException e) {
        stat.warning(e, "Interrupted while idling");
      }
    }
  }

  private void finish(Future<?> work, Map<Future<?>, String> pending, Set<String> pendingIds){
    try {
      work.get();
    } catch (Exception e) {
      stat.error(e, "Worker threw unchecked exception");
      return;
    } finally {
      // Runs whether the job failed or not, so its id leaves both collections and can be submitted
      // again; failed jobs are counted in Jobs run too.
      String id = pending.remove(work);
      stat.debug("Job finished: " + id);
      stat.count("Jobs run", 1);
      pendingIds.remove(id);
    }
  }


  /**
   * Does nothing here; ScriptWorker overrides it to clear its cached contexts.
   */
  public void reset(){
  }

  protected abstract Collection<Job> collect(int limit, boolean idle);
}
