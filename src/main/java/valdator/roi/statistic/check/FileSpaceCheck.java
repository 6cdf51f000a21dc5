/*
 * Reports how much database space stored content takes up, as a set of named checks that
 * `initialize` registers through `addCheck`. Each check opens its own connection from
 * `ConnectionUtils` and runs one aggregate SQL query. It turns a missing (null) sum into zero and
 * reports the count and size through `ok`, with bytes converted to megabytes via `ONE_MB`. Query
 * or other errors go to `fail` with a check-specific message. The single shared instance is
 * created when the class loads and hangs under the "Checks" group of `CoreStatistic`.
 */
package valdator.roi.statistic.check;

import valdator.commons.statistic.CoreStatistic;
import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.SystemTaskException;
import valdator.commons.system.Solr;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.statistic.RoiCheckSuite;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

public class FileSpaceCheck extends RoiCheckSuite
{
   /**
    * Created eagerly when the class is loaded, so the "Checks" group must already be obtainable
    * from `CoreStatistic` at that point; `getInstance` always returns this same object.
    */
   private static final FileSpaceCheck instance = new FileSpaceCheck(CoreStatistic.getInstance().getGroup("Checks"));

   /**
    * Divisor that turns a byte sum into megabytes, e.g. 5242880 / 1048576 = 5.00 MB.
    */
   private static final double ONE_MB = 1024D * 1024D;

   protected FileSpaceCheck(Statistic parent)
   {
      super(parent);
   }

   public static FileSpaceCheck getInstance()
   {
      return instance;
   }

   @Override
   protected void initialize(Map<String, Object> args) throws SystemTaskException
   {
      addCheck("Counting documents", () -> {
         try
         {
            // Joins `globalobject` and `fileobject` on id and keeps only rows whose
            // `expirationdate` is 0 and whose `systemflags` has bit 128 cleared.
            String query = "SELECT count(*), sum(b.contentsize) FROM globalobject a, fileobject b WHERE a.id=b.id and a.expirationdate = 0 and a.systemflags & 128 = 0;";
            long count = 0;
            Number total = 0;
            // Try-with-resources closes the result set, the statement and then the connection,
            // even when the query throws.
            try (Connection connection = new ConnectionUtils().getConnection();
                  PreparedStatement pstmt = connection.prepareStatement(query);
                  ResultSet rs = pstmt.executeQuery();)
            {
               // An aggregate without GROUP BY yields one row, but the `next()` guard keeps the
               // zero defaults if none comes back.
               if (rs.next())
               {
                  count = rs.getLong(1);
                  // Read through `getObject` and cast to `Number` because the SQL type of SUM
                  // varies by driver. SUM is null when no rows match, which is why the null check
                  // follows.
                  total = (Number) rs.getObject(2);
               }
            }
            catch (SQLException e)
            {
               fail("Error executing database query", e);
            }
            // A null sum means no rows matched, so the count is forced to 0 along with the size,
            // and the report reads "0 documents, used space: 0.00 MB".
            if (total == null)
            {
               count = 0;
               total = 0;
            }

            // Two decimals, e.g. a total of 3670016 bytes gives 3670016 / 1048576 = "3.50".
            String size = String.format("%.02f", total.doubleValue() / ONE_MB);
            ok("Sum: " + count + " documents, used space: " + size + " MB");
         }
         catch (Exception e)
         {
            fail("Unable to count documents", e);
         }
      });
      addCheck("Counting documents in recycle bin", () -> {
         try
         {
            // Recycle bin rows are those with a non-zero `expirationdate`; unlike the first check,
            // no `systemflags` filter applies here.
            String query = "SELECT count(*), sum(b.contentsize) FROM globalobject a, fileobject b WHERE a.id=b.id and a.expirationdate != 0;";
            long count = 0;
            Number total = 0;
            try (Connection connection = new ConnectionUtils().getConnection();
                  PreparedStatement pstmt = connection.prepareStatement(query);
                  ResultSet rs = pstmt.executeQuery();)
            {
               if (rs.next())
               {
                  count = rs.getLong(1);
                  total = (Number) rs.getObject(2);
               }
            }
            catch (SQLException e)
            {
               fail("Error executing database query", e);
            }
            if (total == null)
            {
               count = 0;
               total = 0;
            }

            String size = String.format("%.02f", total.doubleValue() / ONE_MB);
            ok("Sum: " + count + " documents, used space: " + size + " MB");
         }
         catch (Exception e)
         {
            fail("Unable to count documents in recycle bin", e);
         }
      });
      addCheck("Counting previews", () -> {
         try
         {
            // Size comes from the `fileobject` side (`a.contentsize`), counted only for ids that
            // also appear in `previewimage`.
            String query = "SELECT count(*), sum(a.contentsize) FROM fileobject a, previewimage b WHERE a.id=b.id;";
            long count = 0;
            Number total = 0;
            try (Connection connection = new ConnectionUtils().getConnection();
                  PreparedStatement pstmt = connection.prepareStatement(query);
                  ResultSet rs = pstmt.executeQuery();)
            {
               if (rs.next())
               {
                  count = rs.getLong(1);
                  total = (Number) rs.getObject(2);
               }
            }
            catch (SQLException e)
            {
               fail("Error executing database query", e);
            }
            if (total == null)
            {
               count = 0;
               total = 0;
            }

            String size = String.format("%.02f", total.doubleValue() / ONE_MB);
            ok("Sum: " + count + " previews, used space: " + size + " MB");
         }
         catch (Exception e)
         {
            fail("Unable to count previews", e);
         }
      });
      addCheck("Counting mails", () -> {
         try
         {
            // Mail sizes are read from `folderdocumentobject.contentsize`, joined to
            // `globalobject` on id.
            String query = "SELECT count(*), sum(b.contentsize) FROM globalobject a, folderdocumentobject b WHERE a.id=b.id;";
            long count = 0;
            Number total = 0;
            try (Connection connection = new ConnectionUtils().getConnection();
                  PreparedStatement pstmt = connection.prepareStatement(query);
                  ResultSet rs = pstmt.executeQuery();)
            {
               if (rs.next())
               {
                  count = rs.getLong(1);
                  total = (Number) rs.getObject(2);
               }
            }
            catch (SQLException e)
            {
               fail("Error executing database query", e);
            }
            if (total == null)
            {
               count = 0;
               total = 0;
            }

            String size = String.format("%.02f", total.doubleValue() / ONE_MB);
            ok("Sum: " + count + " mails, used space: " + size + " MB");
         }
         catch (Exception e)
         {
            fail("Unable to count mails", e);
         }
      });
      addCheck("Counting folders", () -> {
         try
         {
            String query = "SELECT count(*) FROM globalobject a, folderobject b WHERE a.id=b.id;";
            // The count is held as a `Number` from `getObject` rather than `getLong`, so it can be
            // null-checked. `intValue()` narrows it for display.
            Number count = 0;
            try (Connection connection = new ConnectionUtils().getConnection();
                  PreparedStatement pstmt = connection.prepareStatement(query);
                  ResultSet rs = pstmt.executeQuery();)
            {
               if (rs.next())
               {
                  count = (Number) rs.getObject(1);
               }
            }
            catch (SQLException e)
            {
               fail("Error executing database query", e);
            }
            if (count == null)
            {
               count = 0;
            }

            ok("Sum: " + count.intValue() + " folders");
         }
         catch (Exception e)
         {
            fail("Unable to count folders", e);
         }
      });
      // The table-based index size is only measured when Solr is not installed. With Solr present
      // this check is never registered.
      if (!Solr.isInstalled())
      {
         addCheck("Analyzing index", () -> {
            try
            {
               String query = "select sum(length) from index_document_t;";
               Number total = 0;
               try (Connection connection = new ConnectionUtils().getConnection();
                     PreparedStatement pstmt = connection.prepareStatement(query);
                     ResultSet rs = pstmt.executeQuery();)
               {
                  if (rs.next())
                  {
                     total = (Number) rs.getObject(1);
                  }
               }
               catch (SQLException e)
               {
                  fail("Error executing database query", e);
               }
               if (total == null)
               {
                  total = 0;
               }
               // Sums the `length` column of `index_document_t` and divides by `ONE_MB`; null (no
               // rows) shows as 0.00 MB.
               ok(String.format("Index size: %.02f MB", total.doubleValue() / ONE_MB));
            }
            catch (Exception e)
            {
               fail("Unable to analyze index", e);
            }
         });
      }
      addCheck("Analyzing index contents", () -> {
         try
         {
            // Adds up `length(content)` across all rows of `indexedcontentstore`. The MB figure
            // divides whatever unit the database's `length` returns by `ONE_MB`.
            String query = "select sum(length(content)) from indexedcontentstore;";
            Number total = 0;
            try (Connection connection = new ConnectionUtils().getConnection();
                  PreparedStatement pstmt = connection.prepareStatement(query);
                  ResultSet rs = pstmt.executeQuery();)
            {
               if (rs.next())
               {
                  total = (Number) rs.getObject(1);
               }
            }
            catch (SQLException e)
            {
               fail("Error executing database query", e);
            }
            if (total == null)
            {
               total = 0;
            }
            ok(String.format("Index content size: %.02f MB", total.doubleValue() / ONE_MB));
         }
         catch (Exception e)
         {
            fail("Unable to analyze content", e);
         }
      });
      addCheck("Analyzing non-indexed contents", () -> {
         try
         {
            // Same measurement as the indexed-content check, applied to `nonindexedcontentstore`.
            String query = "select sum(length(content)) from nonindexedcontentstore;";
            Number total = 0;
            try (Connection connection = new ConnectionUtils().getConnection();
                  PreparedStatement pstmt = connection.prepareStatement(query);
                  ResultSet rs = pstmt.executeQuery();)
            {
               if (rs.next())
               {
                  total = (Number) rs.getObject(1);
               }
            }
            catch (SQLException e)
            {
               fail("Error executing database query", e);
            }
            if (total == null)
            {
               total = 0;
            }
            ok(String.format("Non-indexed content size: %.02f MB", total.doubleValue() / ONE_MB));
         }
         catch (Exception e)
         {
            fail("Unable to analyze content", e);
         }
      });
      addCheck("Analyzing unknown format contents", () -> {
         try
         {
            // Same measurement again, for `unknownformatcontentstore`; all three content checks
            // share the failure message "Unable to analyze content".
            String query = "select sum(length(content)) from unknownformatcontentstore;";
            Number total = 0;
            try (Connection connection = new ConnectionUtils().getConnection();
                  PreparedStatement pstmt = connection.prepareStatement(query);
                  ResultSet rs = pstmt.executeQuery();)
            {
               if (rs.next())
               {
                  total = (Number) rs.getObject(1);
               }
            }
            catch (SQLException e)
            {
               fail("Error executing database query", e);
            }
            if (total == null)
            {
               total = 0;
            }
            ok(String.format("Unknown format content size: %.02f MB", total.doubleValue() / ONE_MB));
         }
         catch (Exception e)
         {
            fail("Unable to analyze content", e);
         }
      });
   }

   @Override
   public String getDescription()
   {
      return "Analyzing file space";
   }

   @Override
   public String getShortDescription()
   {
      return "File space";
   }
}
