/*
 * Holds the two content-extraction concurrency levels in the meta database under METADB_BASE.
 * formCreate reads the stored values, defaulting each to 1, and puts a licence checkbox in front
 * of them. When save is pressed, formButton refuses to write unless the checkbox is ticked, then
 * stores and commits both values and calls ContentExtractor.reconfigure. Errors on either path are
 * reported on ContentIndexStatistic, not on this object.
 */
package valdator.roi.statistic.workers;

import valdator.commons.forms.FormItem;
import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.SystemConfig;
import valdator.roi.metadb.common.MetaDbAccessor;
import valdator.roi.metadb.util.MetaDbUtil;
import valdator.roi.statistic.searchengine.ContentIndexStatistic;
import valdator.roi.statistic.searchengine.SearchEngineStatistic;
import valdator.roi.workers.ContentExtractor;

import java.util.Collection;
import java.util.Map;

public class ContentExtractorConfig extends SystemConfig {
  private static final String METADB_BASE = "MAIN_MODULE_MANAGEMENT/workers/ContentExtractor/";

  private static final ContentExtractorConfig instance = new ContentExtractorConfig(
      SearchEngineStatistic.getInstance().getGroup("Configurations"));

  protected ContentExtractorConfig(Statistic parent) {
    super(parent);
  }

  public static ContentExtractorConfig getInstance() {
    return instance;
  }

  @Override
  public String getDescription() {
    return "Content extraction configuration";
  }

  @Override
  public String getShortDescription() {
    return "Content extraction";
  }

  @Override
  public void formButton(Map<String, Object> args) {
    try {
      if (!isButton("save", args)) {
        return;
      }
      try (MetaDbUtil mdbu = new MetaDbAccessor(
          getName()).getWriteUtil(METADB_BASE)) {
        // The licence check runs after the write handle opens but before any value is set.
        // Returning leaves the try-with-resources without commit and skips reconfigure. A missing
        // "licensed" value fails the unboxing and lands in the outer catch.
        if (!(Boolean) args.get("licensed")) {
          setPromptAfterAction("You have to accept the license terms before changing this configuration.");
          return;
        }
        mdbu.setString("ConcurrencyStandard", args.get("concurrencyStandard").toString());
        mdbu.setString("ConcurrencyFast", args.get("concurrencyFast").toString());
        // Commit must come before the handle closes, and reconfigure runs only after a successful
        // commit and close.
        mdbu.commit();
      }
      ContentExtractor.reconfigure();
    } catch (Exception e) {
      ContentIndexStatistic.getInstance().error(e, "Error saving configuration");
    }
  }


  @Override
  public Collection<FormItem> formCreate(Map<String, Object> formData) {
    FormItem.Collection fields = new FormItem.Collection();

    // If reading fails partway, the fields added so far are still returned. That can leave the
    // licence checkbox without the concurrency fields.
    try (MetaDbUtil mdbu = new MetaDbAccessor(getName()).getReadUtil(METADB_BASE)) {
      fields.boolField("licensed").title("Licensed")
          .description(
              "By checking this field I confirm that my license covers the number of OCR-enabled extractor threads entered below.")
          .add();
      fields.intField("concurrencyStandard").title("Concurrency (Standard)").description("Worker concurrency level for standard extraction (with OCR)")
          .value(mdbu.getInt("ConcurrencyStandard", 1)).allowBlank(false).add();
      fields.intField("concurrencyFast").title("Concurrency (Fast)").description("Worker concurrency level for fast extraction (without OCR)")
          .value(mdbu.getInt("ConcurrencyFast", 1)).allowBlank(false).add();
    } catch (Exception e) {
      ContentIndexStatistic.getInstance().error(e, "Error loading configuration");
    }

    return fields.getCollection();
  }
}
