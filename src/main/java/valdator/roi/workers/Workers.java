/*
 * Keeps a registry of named workers and starts the configured ones once startup is ready. The
 * callback given to Startup.whenReady lists the worker entries under a metadata bundle path and
 * loads each entry's configured class by name. All registry access goes through one lock, and
 * duplicate names are refused.
 */
package valdator.roi.workers;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.common.Startup;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.statistic.workers.WorkersStatistic;

import java.util.HashMap;
import java.util.Map;

public class Workers
{
    /**
     * HashMap is not thread-safe, so every read and write below synchronizes on this map.
     */
    private static final Map<String, Worker> instances = new HashMap<>();
    private static final WorkersStatistic stat = WorkersStatistic.getInstance();

    static
    {
        Startup.whenReady(() -> {
            MetaDb metaDb = SessionControllerAdmin.getService(Workers.class).getMetaDbInstance();
            for (String worker : metaDb.listBundles("MAIN_MODULE_MANAGEMENT/workers"))
            {
                try
                {
                    // loading the configured class runs its static initializer, which starts the worker
                    Class.forName(metaDb.getString("MAIN_MODULE_MANAGEMENT/workers/" + worker + "/Class"));
                }
                catch (Exception e)
                {
                    // The exception is caught for each entry, so a bad class name or a failing
                    // initializer is reported and the loop goes on to the next worker.
                    stat.error().exception(e).send("Could not start worker: " + worker);
                }
            }
        });
    }

    static void put(String name, Worker worker)
    {
        synchronized (instances)
        {
            // A second registration under the same name throws, so the first worker stays
            // reachable through get.
            if (instances.containsKey(name))
            {
                throw new IllegalArgumentException("Worker name already in use: " + name);
            }
            instances.put(name, worker);
        }
    }

    static void remove(String name)
    {
        synchronized (instances)
        {
            instances.remove(name);
        }
    }

    public static Worker get(String name)
    {
        synchronized (instances)
        {
            // Returns null for a name that was never registered or has been removed.
            return instances.get(name);
        }
    }
}
