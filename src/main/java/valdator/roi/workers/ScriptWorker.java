/*
 * Workers whose producer and consumer are script sources, compiled by EngineContext and saved in
 * the meta database as one bundle per worker name. The static block creates each saved worker
 * through ScriptWorkerAction when the class loads. collect runs the producer and turns each
 * element of an Iterable result into a job, which runs the consumer with that element bound as
 * data. setScripts compiles, resets and saves after commit; exp and imp copy a worker's settings
 * to and from a map.
 */
package valdator.roi.workers;

import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.metadb.util.MetaDbUtil;
import valdator.roi.scripting.EngineContext;
import valdator.roi.statistic.workers.ScriptWorkerAction;
import valdator.roi.statistic.workers.WorkersStatistic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScriptWorker extends Worker {

  private static final String METADB_BASE = "MAIN_MODULE_MANAGEMENT/workers/ScriptWorker";

  static {
    try (MetaDbUtil mdu = new MetaDbUtil(SessionControllerAdmin.getService(ScriptWorker.class), METADB_BASE, true)) {
      for (String worker : mdu.listBundles("")) {
        // A failure for one saved worker is logged, and the rest still load.
        try {
          ScriptWorkerAction.create(worker, mdu.getInt(worker + "/Concurrency", 4), mdu.getString(worker + "/Producer"), mdu.getString(worker + "/Consumer"));
        } catch (Exception e) {
          WorkersStatistic.getInstance().error().exception(e).send("Could not start script worker " + worker);
        }
      }
    }
  }

  private String producer;
  private String consumer;
  private EngineContext.CompiledScript compiledProducer;
  private EngineContext.CompiledScript compiledConsumer;
  /**
   * Supplies the EngineContext for collect and work; the current context is removed after a script
   * error, and all are reset on reset.
   */
  private final ContextCache contexts = new ContextCache();


  public ScriptWorker(String name, int concurrency, String producer, String consumer){
    super(name, concurrency);
    // setScripts calls save, which registers an after-commit action, so the constructor runs it in
    // its own transaction and commits to trigger the write.
    try (Transaction t = new Transaction()) {
      setScripts(producer, consumer);
      t.commit();
    }
  }

  private void save(){
    try {
      // Runs after the surrounding transaction commits; the bundle is deleted first, so no older
      // keys remain beside the three current settings.
      Transaction.afterCommit(ScriptWorker.class.getName() + "_" + getName(), () -> {
        try (Transaction t = new Transaction()) {
          try (MetaDbUtil mdu = new MetaDbUtil(SessionControllerAdmin.getService(ScriptWorker.class), METADB_BASE + "/" + getName())) {
            mdu.delete("");
            mdu.setInt("Concurrency", getConcurrency());
            mdu.setString("Producer", producer);
            mdu.setString("Consumer", consumer);
            mdu.commit();
            t.commit();
          }
        }
      });
    } catch (Exception e) {
      // Failing to register the action is rethrown unchecked, so setScripts and the constructor
      // fail with it.
      throw new IllegalStateException(e);
    }
  }

  public static Map<String, Object> exp(String name){
    // Throws ClassCastException when the name belongs to another kind of worker.
    ScriptWorker worker = (ScriptWorker) Workers.get(name);
    Map<String, Object> data = new HashMap<>();
    data.put("name", name);
    data.put("concurrency", worker.getConcurrency());
    data.put("producer", worker.getProducer());
    data.put("consumer", worker.getConsumer());
    return data;
  }

  public static void imp(Map<String, Object> data) throws Exception {
    String name = (String) data.get("name");
    if (name == null) {
      throw new IllegalArgumentException("Missing name property");
    }
    // The name is checked at once, but the lookup and changes run after commit. An existing
    // ScriptWorker is updated in place, and a different worker type under that name is rejected.
    Transaction.afterCommit(ScriptWorker.class.getName() + "_" + name, () -> {
      Worker worker = Workers.get(name);
      Number concurrency = (Number) data.get("concurrency");
      String producer = (String) data.get("producer");
      String consumer = (String) data.get("consumer");
      // concurrency must be present, or this throws inside the after-commit action; a fractional
      // value such as 2.7 truncates to 2.
      int concurrencyValue = concurrency.intValue();
      if (worker == null) {
        ScriptWorkerAction.create(name, concurrencyValue, producer, consumer);
      } else if (!(worker instanceof ScriptWorker)) {
        throw new IllegalArgumentException("A worker with this name already exists: " + name);
      } else {
        ScriptWorker script = (ScriptWorker) worker;
        script.setConcurrency(concurrencyValue);
        script.setScripts(producer, consumer);
        script.reset();
      }
    });
  }

  @Override
  public void remove(){
    super.remove();
    // Deletes the whole bundle under the base path, so the static loader does not recreate this
    // worker the next time the class loads.
    try (MetaDbUtil mdu = new MetaDbUtil(SessionControllerAdmin.getService(ScriptWorker.class), METADB_BASE)) {
      mdu.delete(getName());
      mdu.commit();
    }
  }

  public final void setScripts(String producer, String consumer){
    // If compiling either source throws, the fields keep the previous scripts.
    EngineContext ec = new EngineContext(false, null);
    EngineContext.CompiledScript newProducer = ec.compile(producer, getName());
    EngineContext.CompiledScript newConsumer = ec.compile(consumer, getName());
    compiledProducer = newProducer;
    compiledConsumer = newConsumer;
    this.producer = producer;
    this.consumer = consumer;
    reset();
    save();
  }

  public final String getProducer(){
    return producer;
  }

  public final String getConsumer(){
    return consumer;
  }

  protected Collection<Job> collect(int limit, boolean idle){
    List<Job> work = new ArrayList<>(limit);
    try {
      EngineContext ec = contexts.get();
      SessionController sc = SessionControllerAdmin.getService(ScriptWorker.class);
      // The same session controller is bound under four names, and limit and idle are bound for
      // the producer.
      ec.put("sc", sc);
      ec.put("sessionController", sc);
      ec.put("sca", sc);
      ec.put("sessionControllerAdmin", sc);
      ec.put("limit", limit);
      ec.put("idle", idle);
      Object result = ec.exec(compiledProducer);
      // Each element becomes one job. A Map needs an id entry, and any other non-null value is its
      // own id. Worker compares the ids as strings, so a result of a map with id 7 and the string
      // a gives jobs 7 and a.
      if (result instanceof Iterable) {
        for (Object data : ((Iterable<?>) result)) {
          Object id;
          if (data instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) data;
            id = map.get("id");
            if (id == null) {
              stat.error("Missing job id: " + data);
              continue;
            }
          } else if (data == null) {
            stat.error("Empty job data");
            continue;
          } else {
            id = data;
          }
          work.add(new Job(id.toString(), () -> {
            long time = System.currentTimeMillis();
            work(data);
            stat.measure("Job duration", "ms", System.currentTimeMillis() - time);
          }));
        }
      } else if (result != null) {
        // null means no work; any other non-Iterable result is reported and yields no jobs.
        stat.error("Unsupported producer result type: " + result.getClass().getName());
      }
    } catch (Exception e) {
      // After a producer failure the current context is dropped, and the cycle returns the jobs
      // built so far.
      contexts.remove();
      stat.error(e, "Error while collecting work");
    }
    return work;
  }

  /**
   * Runs on a pool thread; script errors are logged, not rethrown, so Worker.finish sees the job
   * succeed.
   */
  protected void work(Object data){
    EngineContext ec = contexts.get();
    SessionController sc = SessionControllerAdmin.getService(ScriptWorker.class);
    ec.put("sc", sc);
    ec.put("sessionController", sc);
    ec.put("sca", sc);
    ec.put("sessionControllerAdmin", sc);
    ec.put("data", data);
    try {
      ec.exec(compiledConsumer);
    } catch (Exception e) {
      contexts.remove();
      stat.error(e, "Error while executing script");
    }
  }

  @Override
  public void reset(){
    // Clears the cached contexts as well as the base state; setScripts calls this after swapping
    // the scripts.
    contexts.reset();
    super.reset();
  }
}
