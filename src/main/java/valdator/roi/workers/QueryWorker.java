/*
 * Turns the hits of a search query, which a subclass supplies, into jobs for the Worker loop. Hits
 * are sorted by update date and paged with a cursor that carries over between cycles. start
 * launches the loop only when the index handler supports advanced search. Each job runs work on
 * one hit, with tracing and a duration measurement.
 */
package valdator.roi.workers;

import valdator.commons.cron.Trace;
import valdator.roi.ejb.common.AttributeInfo;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.searchengine.AdvancedSearchResult;
import valdator.roi.searchengine.IndexHandlerInterface;
import valdator.roi.searchengine.IndexHelper;
import valdator.roi.searchengine.SortInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public abstract class QueryWorker extends Worker {

  /**
   * Paging position carried across collect calls; null starts the search from the first hit.
   */
  private String cursor;


  protected QueryWorker(String name, int concurrency){
    super(name, concurrency);
  }

  public void start(){
    if (!IndexHelper.getIndexHandler(stat).supportsAdvancedSearch()) {
      stat.warning("Unsupported index type");
    } else {
      super.start();
    }
  }

  protected Collection<Job> collect(int limit, boolean idle){
    List<Job> work = new ArrayList<>(limit);
    try (Trace.Auto trace = Trace.auto("Worker collector service")) {
      try {
        SessionController sca = SessionControllerAdmin.getService(QueryWorker.class);
        // After a busy cycle the index is committed first, so the search sees index changes made
        // since the last commit.
        if (!idle) {
          stat.debug("Wasn't idle, committing index changes");
          try (IndexHandlerInterface handler = IndexHelper.getIndexHandler(stat)) {
            handler.commit();
          }
        }
        String query = getQuery();
        if (query != null) {
          trace.working("collecting data");
          AdvancedSearchResult asr = sca.prepareAdvancedSearch(query)
            .cursor(cursor)
            .rows(limit)
            .includeHidden(includeHidden())
            .sort(new SortInfo("updatedate", true))
            .search(getProperties());
          stat.debug(asr.rows.size() + " hits (" + asr.total + " total) for query: " + query);
          for (Map<String, AttributeInfo> item : asr.rows) {
            // limit counts down the rows still wanted, so after the loop a positive value means
            // the page came up short.
            --limit;
            work.add(new Job(getId(item), () -> {
              try (Trace.Auto traceW = Trace.auto("Worker work service")) {
                try {
                  long time = System.currentTimeMillis();
                  traceW.working("Doing work");
                  work(item);
                  stat.measure("Job duration", "ms", System.currentTimeMillis() - time);
                  traceW.ended();
                } catch (Exception ex) {
                  traceW.failed();
                  throw ex;
                }
              }
            }));
          }
          // A short page means the end was reached: limit 150 with 40 hits leaves 110, so the
          // cursor is cleared and 110 more are fetched from the start, with idle true so the index
          // is not committed again. If the cursor was already null, the search began at the start,
          // so the recursion stops. Duplicate ids are dropped by Worker.run.
          if (limit > 0) {
            if (cursor != null) {
              cursor = null;
              work.addAll(collect(limit, true));
            }
          } else {
            // A full page saves the next cursor, so the following cycle continues where this one
            // stopped.
            cursor = asr.nextCursor;
          }
          trace.ended();
        }
      } catch (Exception e) {
        // A failure ends the cycle with the jobs built so far.
        trace.failed();
        stat.error(e, "Error while collecting work");
      }
    }
    return work;
  }

  protected abstract boolean includeHidden();
  protected abstract String getQuery();
  protected abstract String[] getProperties();
  protected abstract String getId(Map<String, AttributeInfo> item);
  protected abstract void work(Map<String, AttributeInfo> item);
}
