/*
 * Holds the mail-compression worker's concurrency and search query in the meta database under
 * METADB_BASE. A query can be typed raw or composed from folder IDs and a retention period.
 * formCreate uses splitQuery to turn a stored query of the composed shape back into those two
 * fields, showing any other query in the raw field. When save is pressed, formButton stores a raw
 * query as given or builds one with buildQuery, then commits and calls MailCompressor.reconfigure.
 * Failures are rethrown as RuntimeException.
 */
package valdator.roi.statistic.workers;

import valdator.commons.forms.FormItem;
import valdator.commons.statistic.CoreStatistic;
import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.SystemConfig;
import valdator.commons.tuple.Pair;
import valdator.roi.metadb.common.MetaDbAccessor;
import valdator.roi.metadb.util.MetaDbUtil;
import valdator.roi.workers.MailCompressor;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class MailCompressorConfig extends SystemConfig {
  private static final String METADB_BASE = "MAIN_MODULE_MANAGEMENT/workers/MailCompressor/";
  private static final int DEFAULT_RETENTION_DAYS = 30;
  /**
   * Group 1 captures the IDs joined by " OR " and group 4 the day count, and both "updatedate" and
   * "updatedate_date_range" are accepted. For example, "inpath:(12 OR 34) updatedate_date_range:[*
   * TO NOW-30DAYS]" gives "12 OR 34" and "30".
   */
  private static final Pattern pattern = Pattern
      .compile("inpath:\\((([0-9]+ OR )*[0-9]+)\\) updatedate(_date_range)?:\\[\\* TO NOW-([0-9]+)DAYS]");
  private static final MailCompressorConfig instance = new MailCompressorConfig(CoreStatistic.getInstance().getGroup("Configurations"));

  protected MailCompressorConfig(Statistic parent) {
    super(parent);
    // removeFromParent is handed to MailCompressor.ifNotCompatible as a callback, so this form can
    // be detached from its group while it is being built.
    MailCompressor.ifNotCompatible(this::removeFromParent);
  }

  public static MailCompressorConfig getInstance() {
    return instance;
  }

  @Override
  public String getDescription() {
    return "Mail compression configuration";
  }

  @Override
  public String getShortDescription() {
    return "Mail compression";
  }

  @Override
  public void formButton(Map<String, Object> args) {
    try {
      if (isButton("save", args)) {
        try (MetaDbUtil mdbu = new MetaDbAccessor(getName()).getWriteUtil(METADB_BASE)) {
          mdbu.setString("Concurrency", args.get("concurrency").toString());
          Object queryObj = args.get("query");
          // A non-blank raw query wins, and folders and retention days are then ignored.
          String query = queryObj == null ? "" : queryObj.toString().trim();
          if (query.isEmpty()) {
            String[] folders = (String[]) args.get("folders");
            Integer retentionDays = (Integer) args.get("retentionDays");
            // Without folder IDs nothing is selected and the worker runs without a query; blank
            // retention days keep the default the form shows.
            if (folders == null || Arrays.stream(folders).allMatch(f -> f == null || f.trim().isEmpty())) {
              mdbu.setString("Query", "");
            } else {
              // Example: folders {" 12", "34 "} with blank days yields "inpath:(12 OR 34)
              // updatedate_date_range:[* TO NOW-30DAYS]".
              mdbu.setString("Query", buildQuery(folders, retentionDays == null ? DEFAULT_RETENTION_DAYS : retentionDays));
            }
          } else {
            mdbu.setString("Query", query);
          }
          mdbu.commit();
        }
        MailCompressor.reconfigure();
      }
    } catch (Exception e) {
      throw new RuntimeException("Error saving configuration", e);
    }
  }

  @Override
  public Collection<FormItem> formCreate(Map<String, Object> formData) {
    FormItem.Collection fields = new FormItem.Collection();

    try (MetaDbUtil mdbu = new MetaDbAccessor(getName()).getReadUtil(METADB_BASE)) {
      fields.intField("concurrency").title("Concurrency").description("Worker concurrency level").value(mdbu.getInt("Concurrency", 0)).allowBlank(false).add();

      String[] folders = new String[0];
      int retentionDays = DEFAULT_RETENTION_DAYS;
      String query = mdbu.getString("Query");
      // A query that matches the pattern is shown as folders and days, and the raw field is left
      // empty. With no stored query or a non-matching one, folders stay empty, days stay at 30 and
      // the text is shown raw.
      Pair<String[], Integer> pair = splitQuery(query);
      if (pair != null) {
        folders = pair.getFirst();
        retentionDays = pair.getSecond();
        query = "";
      }

      fields.stringArrayField("folders").title("Folder IDs").description("List of folders in which mails should be compressed recursively, separated by ;")
          .value(folders).allowBlank(true).validationJs("!v.trim() || /^( *[0-9]+ *;)* *[0-9]+ *$/.test(v)").add();
      fields.intField("retentionDays").title("Retention days")
          .description("Number of days that uncompressed mail content should be retained").value(retentionDays).allowBlank(true).add();
      fields.stringField("query").title("Query")
          .description("Query for finding compression candidates (Folder IDs and Retention days are ignored, if you enter a query)").value(query).allowBlank(true)
          .add();
    } catch (Exception e) {
      throw new RuntimeException("Error loading configuration", e);
    }

    return fields.getCollection();
  }

  private static String buildQuery(String[] folders, int retentionDays) {
    // Only surrounding spaces are trimmed from each ID, so the result matches the pattern used by
    // splitQuery.
    String inpath = Arrays.stream(folders).map(String::trim).collect(Collectors.joining(" OR "));
    return "inpath:(" + inpath + ") updatedate_date_range:[* TO NOW-" + retentionDays + "DAYS]";
  }

  private static Pair<String[], Integer> splitQuery(String query) {
    if (query == null) {
      return null;
    }
    Matcher m = pattern.matcher(query);
    if (m.matches()) {
      return new Pair<>(m.group(1).split(" OR "), Integer.valueOf(m.group(4)));
    }
    return null;
  }
}
