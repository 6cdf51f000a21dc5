/*
 * Measures free disk space for a directory and rates it OK, WARN or CRITICAL. One instance is kept
 * per identifier in a static registry, and each is attached under the "Checks" statistics group.
 * `performCheck` calls `checkFreeSpace`, which adds a `StatisticDetail` with the free space in MB.
 * For WARN and CRITICAL it also sends an error message, and the resulting status is stored in
 * `performanceStatus`. `removeInstance` takes an instance out of both the registry and its parent
 * group.
 */
package valdator.roi.statistic.check;

import valdator.commons.statistic.CoreStatistic;
import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.StatisticDetail;
import valdator.commons.statistic.SystemCheck;
import valdator.commons.statistic.SystemTaskException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class IOSizeCheck extends SystemCheck
{
   private String path;

   /**
    * Registry keyed by `ident`, shared by all callers of `getInstance`.
    */
   private static Map<String, IOSizeCheck> instances = new HashMap<>();

   private String ident;

   protected IOSizeCheck(Statistic parent, String ident, String path)
   {
      super(ident, parent);
      this.ident = ident;
      this.path = path;
   }

   /**
    * The `path` is only used when the identifier is first seen; a later call with the same `ident`
    * and a different path returns the existing instance, which still watches its original path.
    */
   public static IOSizeCheck getInstance(String ident, String path)
   {
      IOSizeCheck instance = instances.get(ident);
      if (instance == null)
      {
         instance = new IOSizeCheck(CoreStatistic.getInstance().getGroup("Checks"), ident, path);
         instances.put(ident, instance);
      }
      return instance;
   }

   /**
    * After removal, the next `getInstance` with this `ident` builds a new instance, which can take
    * a new path.
    */
   public void removeInstance()
   {
      instances.remove(this.ident);
      removeFromParent();
   }

   /**
    * Appends one detail per call to the inherited `details` collection. It then returns the status
    * the caller stores, and the same status is recorded on the detail itself.
    */
   private PerformanceStatus checkFreeSpace()
   {
      StatisticDetail detail = new StatisticDetail();
      details.add(detail);
      File file = new File(path);
      if (!file.exists())
      {
         // Creates a missing directory so that free space can be read. If creation fails,
         // `getFreeSpace` returns 0, which falls into the critical branch.
         file.mkdirs();
      }
      detail.unit = "MB";
      // Bytes to MB, e.g. 21474836480 bytes / 1024 / 1024 = 20480.0, exactly the reference value
      // and the boundary between WARN and OK.
      detail.actualValue = file.getFreeSpace() / 1024.0 / 1024.0;
      detail.referenceValue = 20480.0;
      detail.title = "Info";
      detail.detail = "Free disk space in " + path;

      // Free space is in bytes: below 8 GB is critical, below 20 GB a warning
      if (file.getFreeSpace() < 8L * 1024L * 1024L * 1024L)
      {
         detail.performanceStatus = PerformanceStatus.CRITICAL;
         error().detail("Disk space is too low").send("Not enough space on device");
         return PerformanceStatus.CRITICAL;
      }
      else if (file.getFreeSpace() < 20L * 1024L * 1024L * 1024L)
      {
         detail.performanceStatus = PerformanceStatus.WARN;
         error().detail("Disk space is getting to low").send("Not enough space on device");
         return PerformanceStatus.WARN;
      }
      detail.performanceStatus = PerformanceStatus.OK;
      return PerformanceStatus.OK;
   }

   @Override
   public void performCheck(Map<String, Object> args) throws SystemTaskException
   {
      // Any runtime exception from the disk query is wrapped in `SystemTaskException`, so callers
      // only deal with that checked type.
      try
      {
         PerformanceStatus tmpStatus = null;
         tmpStatus = checkFreeSpace();
         if (tmpStatus == PerformanceStatus.CRITICAL)
         {
            this.performanceStatus = tmpStatus;
            return;
         }
         this.performanceStatus = tmpStatus;
      }
      catch (Exception e)
      {
         throw new SystemTaskException("Error performing IO benchmark", e);
      }
   }

   @Override
   public String getDescription()
   {
      return String.format("Checking free dsisk space of the valdator core server (%s)", this.ident);
   }

   @Override
   public String getShortDescription()
   {
      return String.format("Disk space (%s)", this.ident);
   }
}
