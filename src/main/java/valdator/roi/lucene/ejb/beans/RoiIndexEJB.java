/*
 * Runs a full-text index: it pulls queued objects from the database and hands them to an index
 * handler, and it runs searches that are throttled by a shared slot counter. Most operations get a
 * fresh handler from IndexHelper in try-with-resources, so the handler is closed when the call
 * ends. Searches first take a slot in waitForSearchSlot, then open the handler and rewrite the
 * query in preprocess, and they release the slot in finally. The slot counter and stop flag are
 * static fields of RoiIndexSyncBean guarded by its syncer monitor, so every bean instance in the
 * JVM shares them.
 */
package valdator.roi.lucene.ejb.beans;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.utils.WaitThread;
import valdator.roi.common.ReplaceQueryPlaceholder;
import valdator.roi.common.beans.IndexObjectHolder;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.IndexSearchInfoBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.TextIndexQueue;
import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;
import valdator.roi.exception.RoiException;
import valdator.roi.lucene.common.Personalize;
import valdator.roi.lucene.ejb.common.LuceneResultBean;
import valdator.roi.searchengine.AdvancedSearchQuery;
import valdator.roi.searchengine.IndexHandlerInterface;
import valdator.roi.searchengine.IndexHelper;
import valdator.roi.statistic.searchengine.DocumentServiceSearchEngineIndexSystemStatistic;
import valdator.roi.statistic.searchengine.IndexStatistic;
import valdator.roi.statistic.searchengine.SearchStatistic;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Bean implementation class for Enterprise Bean: RoiIndex
 */
public class RoiIndexEJB implements SessionBean
{
  private static final long serialVersionUID = 1L;

  private static final SearchStatistic stat = SearchStatistic.getInstance();
  private static final IndexStatistic indexStat = IndexStatistic.getInstance();

  /**
   * Index-side calls report to statisticHandlerIndex and search-side calls to
   * statisticHandlerSearch, which keeps their metrics apart; both are per bean instance.
   */
  DocumentServiceSearchEngineIndexSystemStatistic statisticHandlerIndex = new DocumentServiceSearchEngineIndexSystemStatistic();
  DocumentServiceSearchEngineIndexSystemStatistic statisticHandlerSearch = new DocumentServiceSearchEngineIndexSystemStatistic();

  protected SessionContext context;

  /**
   * Static, so all instances share it; when set, the next buildIndex clears it and runs optimize
   * once before indexing.
   */
  public static boolean optimize = false;

  public void ejbCreate()
  {
  }

  public void ejbPassivate()
  {

  }

  public void ejbActivate()
  {

  }

  public void ejbRemove()
  {

  }

  public void setSessionContext(SessionContext sc)
  {
    context = sc;

  }

  /**
   * Returns true when the queue may hold more work, so callers can repeat the call until it
   * returns false. Errors are logged and rethrown in the form ExceptionUtils.get gives them.
   */
  public boolean buildIndex(SessionController sessionController, int amount, String indexName) throws RemoteException, Exception
  {
    //optimize after startup
    if(optimize)
    {
      // Cleared before optimizing, so a failing optimize is not retried on the next call.
      optimize = false;
      indexStat.info("optimizing index");
      long time = System.currentTimeMillis();
      this.optimize(sessionController, indexName);
      indexStat.info("index optimization finished in: " + (System.currentTimeMillis() - time));
    }

    indexStat.debug("begin building index...");

    // Checked only after the optimization step, so a call with a negative amount can still trigger
    // optimization. An amount of 0 always yields true, because any list size is at least 0.
    if(amount < 0)
      return false;

    try (IndexHandlerInterface indexHandler = IndexHelper.getIndexHandler(statisticHandlerIndex))
    {

      indexHandler.openForIndexing(indexName);

      // handlers without reader delete prepare writing before the queue is read
      if(!indexHandler.supportsIndexReaderDelete())
        indexHandler.prepareWrite(sessionController, true);

      List<IndexObjectHolder> toIndex;
      boolean hasMore;

      try (Connection conn = new ConnectionUtils().getConnection())
      {
        // getting the addition/ change list for the index update
        List<IndexObjectHolder> items = TextIndexQueue.collect(conn, amount);

        // Compared against the raw row count before duplicates are dropped: with amount 100, 100
        // rows for only 60 distinct objects still report more.
        hasMore = items.size() >= amount; // return value indicates more

        // remove multiple entries
        Map<Long, IndexObjectHolder> map = new HashMap<>();

        // put overwrites, so for a repeated id the last queue entry wins.
        for(IndexObjectHolder ioh:items)
          map.put(ioh.getId(), ioh);

        toIndex = new ArrayList<>(map.values());

        // remove the queue entries for these objects too, as they are
        // already in process
        for(IndexObjectHolder ioh:toIndex)
          TextIndexQueue.clearDuplicates(conn, ioh);
      }

      if(indexHandler.supportsIndexReaderDelete())
        indexHandler.prepareWrite(sessionController, true);

      indexStat.debug("Indexing " + toIndex.size() + " objects.");

      // The nested resources wrap only buildIndexFromList and close in reverse order, the
      // JavaScript handler first, whether it returns or throws.
      try (IndexHelper.Modifier m = IndexHelper.authoritative())
      {
        try (IndexHelper.JavaScriptHandler h = IndexHelper.javaScriptHandler(sessionController))
        {
          indexHandler.buildIndexFromList(sessionController, toIndex);
        }
      }
      indexStat.debug("Indexing done, hasMore? " + hasMore);
      return hasMore;
    }
    catch(Exception e)
    {
      indexStat.error(e, "Error in buildIndex");
      throw ExceptionUtils.get(e);
    }
  }

  /**
   * Like the other wrappers down to cleanup, it borrows an index-side handler for one delegated
   * call and closes it after that call.
   */
  public void exportIndex(SessionController sessionController, String indexName, boolean secondIndex) throws RemoteException, Exception
  {
    try (IndexHandlerInterface indexHandler = IndexHelper.getIndexHandler(statisticHandlerIndex))
    {
      indexHandler.exportIndex(sessionController, indexName, secondIndex);
    }
  }

  public void exportFsIndex(SessionController sessionController, boolean secondIndex) throws RemoteException, Exception
  {
    try (IndexHandlerInterface indexHandler = IndexHelper.getIndexHandler(statisticHandlerIndex))
    {
      indexHandler.exportFsIndex(sessionController, secondIndex);
    }
  }

  public void closeGlobalIndexSearch(SessionController sessionController) throws RemoteException, Exception
  {
    try (IndexHandlerInterface indexHandler = IndexHelper.getIndexHandler(statisticHandlerIndex))
    {
      indexHandler.closeGlobalIndexSearch();
    }
  }

  public void importIndex(SessionController sessionController, String indexName, boolean secondIndex) throws RemoteException, Exception
  {
    try (IndexHandlerInterface indexHandler = IndexHelper.getIndexHandler(statisticHandlerIndex))
    {
      indexHandler.importIndex(sessionController, indexName, secondIndex);
    }
  }

  /**
   * optimize the index
   */
  public boolean optimize(SessionController sessionController, String indexName) throws RemoteException, Exception
  {
    try (IndexHandlerInterface indexHandler = IndexHelper.getIndexHandler(statisticHandlerIndex))
    {
      return indexHandler.optimize(sessionController, indexName);
    }
  }

  /**
   * cleanup an index
   */
  public void cleanup(SessionController sessionController) throws RemoteException, Exception
  {
    try (IndexHandlerInterface indexHandler = IndexHelper.getIndexHandler(statisticHandlerIndex))
    {
      indexHandler.cleanUp();
    }
  }

  /** query term list for a given field */
  public List<String> getTerms(SessionController sessionController, String field, String query, int maxAmount) throws Exception
  {
    try (IndexHandlerInterface indexHandler = IndexHelper.getIndexHandler(statisticHandlerSearch))
    {
      boolean acquiredSlot = waitForSearchSlot(indexHandler, sessionController, query);
      try
      {
        indexHandler.openForSearch();
        return indexHandler.getTerms(sessionController, field, query, maxAmount);
      }
      finally
      {
        if(acquiredSlot)
          releaseSearchSlot();
      }
    }
  }

  /** plain search returning the keys of the hits */
  public List<String> search(SessionController sessionController, String query, int limit, boolean hidden) throws Exception
  {
    List<String> results = new ArrayList<>();

    try (IndexHandlerInterface indexHandler = IndexHelper.getIndexHandler(statisticHandlerSearch))
    {
      boolean acquiredSlot = waitForSearchSlot(indexHandler, sessionController, query);
      try
      {
        indexHandler.openForSearch();
        query = preprocess(sessionController, query, hidden);
        long time = System.currentTimeMillis();

        for(LuceneResultBean lrb:indexHandler.search(sessionController, query, limit))
          results.add(lrb.getKey()); // simply get the key values

        stat.count("Search Count", 1);
        stat.measure("Search Raw Time", "ms", System.currentTimeMillis() - time);
        stat.measure("Search Hits Per Query", "Hits", results.size());
        return results;
      }
      finally
      {
        if(acquiredSlot)
          releaseSearchSlot();
      }
    }
  }

  /**
   * Search the index.
   */
  public Vector indexSearch(SessionController sessionController, String queryString, int maxSearchResult, boolean withInfo) throws RemoteException,
      Exception
  {
    // Returned as is for bracket-only queries. Otherwise, with withInfo, an IndexSearchInfoBean
    // sits at position 0 and the hit keys follow it.
    Vector vResult = new Vector();

    // skip empty query strings (brackets only)
    if(queryString.equals("()") || queryString.equals("(())"))
      return vResult;

    try
    {
      // Zero or negative means no limit on the number of results returned.
      if(maxSearchResult <= 0)
      {
        maxSearchResult = Integer.MAX_VALUE;
      }

      long timeAll = System.currentTimeMillis();
      try (IndexHandlerInterface indexHandler = IndexHelper.getIndexHandler(statisticHandlerSearch))
      {
        long time1 = System.currentTimeMillis();
        boolean acquiredSlot = waitForSearchSlot(indexHandler, sessionController, queryString);
        try
        {
          if(stat.logDebug())
            stat.debug("Search: time waitForSearchSlot: " + (System.currentTimeMillis() - time1));
          stat.measure("Search Wait Time", "ms", System.currentTimeMillis() - time1);

          long time2 = System.currentTimeMillis();
          indexHandler.openForSearch();
          if(stat.logDebug())
            stat.debug("Search: time openSearch: " + (System.currentTimeMillis() - time2));
          stat.measure("Search Open Time", "ms", System.currentTimeMillis() - time2);
          stat.count("Search Count", 1);

          if(stat.logDebug())
            stat.debug("raw query: " + queryString);

          // hidden is fixed to false, so this method always excludes hidden objects.
          queryString = preprocess(sessionController, queryString, false);

          if(stat.logDebug())
            stat.debug("complete query: " + queryString);

          long time3 = System.currentTimeMillis();
          List<LuceneResultBean> result = indexHandler.search(sessionController, queryString, maxSearchResult);
          if(stat.logDebug())
            stat.debug("Search: raw search time: " + (System.currentTimeMillis() - time3));
          stat.measure("Search Raw Time", "ms", System.currentTimeMillis() - time3);

          // The total hit count reported by the engine, which can exceed result.size() when
          // maxSearchResult caps the list.
          long hitCount = indexHandler.getHitCount();

          stat.measure("Search Hits Per Query", "Hits", hitCount);
          if(stat.logDebug())
            stat.debug("hit count from search engine: " + hitCount);

          if(withInfo)
          {
            IndexSearchInfoBean isib = new IndexSearchInfoBean();

            isib.setSearchCount(hitCount);

            vResult.insertElementAt(isib, 0);
          }

          for(LuceneResultBean lrb:result)
          {
            vResult.add(lrb.getKey());
          }
        }
        finally
        {
          if(acquiredSlot)
            releaseSearchSlot();
        }
      }
      if(stat.logDebug())
        stat.debug("complete search time: " + (System.currentTimeMillis() - timeAll));
      stat.measure("Search Total Time", "ms", System.currentTimeMillis() - timeAll);
    }
    catch(Exception e)
    {
      stat.error(e, "Error in search");
      // If handleException returns instead of throwing, the method returns whatever vResult holds
      // at that point.
      ExceptionUtils.handleException(e);
    }
    return vResult;
  }

  /**
   * The steps run in a fixed order: personalization, the handler's own rewriting, the access
   * clauses, then the hidden filter. For a non-admin, "foo" with hidden false ends up as "((foo')
   * (deletor:0 OR deletor:U) (owner:U OR acl:(...))) NOT hidden:true", where foo' is the rewritten
   * query. Each call opens its own handler and database connection.
   */
  private String preprocess(SessionController sessionController, String query, boolean hidden) throws Exception
  {
    query = Personalize.query(sessionController, query);

    try (IndexHandlerInterface indexHandler = IndexHelper.getIndexHandler(statisticHandlerSearch))
    {
      query = indexHandler.changeQueryString(sessionController, query);
    }

    try (Connection conn = new ConnectionUtils().getConnection())
    {
      query = addAccessToQuery(sessionController, query, conn);
    }

    // The brackets make NOT apply to the whole access-restricted query, not just to its last
    // clause.
    if(!hidden)
      query = "(" + query + ") NOT hidden:true";

    // final query
    return query;
  }

  /**
   * release a previously acquired search slot
   */
  private void releaseSearchSlot()
  {
    // Uses the same monitor as waitForSearchSlot, so the counter is never changed while another
    // thread is checking it.
    synchronized(RoiIndexSyncBean.syncer)
    {
      RoiIndexSyncBean.removeSearchCounter();
    }
  }

  /**
   * wait for a free search slot, unless the handler supports advanced search
   *
   * @param query
   * @return true if a slot was acquired and must be released
   * @throws RoiException
   */
  private boolean waitForSearchSlot(IndexHandlerInterface ih, SessionController sessionController, String query) throws RoiException
  {
    // Handlers with advanced search skip throttling. Returning false tells the caller there is
    // nothing to release.
    if (ih.supportsAdvancedSearch())
      return false;

    // Defaults: a 30000 ms total wait polled every 100 ms. A limit of -1 means the value from
    // RoiIndexSyncBean is taken later.
    long maxWaitTime = 30000;
    long waitTime = 100;

    int maxSearchCounter = -1;
    try
    {
      MetaDb mdb = sessionController.getMetaDbInstance();
      try
      {
        // Each property is read on its own, so a missing, empty or non-numeric value leaves only
        // that setting at its default.
        String value = mdb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/search/MaxWaitTime")[0];
        maxWaitTime = new Long(value);
      }
      catch(Throwable e) {}

      try
      {
        String value = mdb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/search/WaitTime")[0];
        waitTime = new Long(value);
      }
      catch(Throwable e) {}

      try
      {
        String value = mdb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/search/MaxParalellSearch")[0];
        maxSearchCounter = new Integer(value);
      }
      catch(Throwable e) {}
    }
    catch(Throwable e) {}

    boolean search = false;

    // Polls until a slot is won or the budget runs out: 30000 / 100 gives up to 300 waits. A
    // configured MaxWaitTime of 0 or less fails at once.
    while(!search && maxWaitTime > 0)
    {
      synchronized(RoiIndexSyncBean.syncer)
      {
        if(stat.logDebug())
          stat.debug("search stopped? " + RoiIndexSyncBean.getStopSearch());

        // only take a slot while searching is not stopped
        if(!RoiIndexSyncBean.getStopSearch())
        {
          // Resolved inside the lock on the first pass and kept for the rest of the wait.
          if(maxSearchCounter == -1)
            maxSearchCounter = RoiIndexSyncBean.getMaxSearchCounter();

          // A limit of 0 means searches are never throttled.
          if(RoiIndexSyncBean.getSearchCounter() < maxSearchCounter || maxSearchCounter == 0)
          {
            RoiIndexSyncBean.addSearchCounter();
            search = true;
          }
        }
      }

      // The wait happens outside the lock so that running searches can release their slots
      // meanwhile.
      if(!search)
      {
        if(stat.logDebug())
          stat.debug("Search Wait : " + maxWaitTime);

        WaitThread wt = new WaitThread(waitTime);

        wt.doWait();

        maxWaitTime -= waitTime;
      }
    }

    if(!search)
    {
      // If handleException returns, the caller gets false and runs without holding a slot.
      ExceptionUtils.handleException("MaxWaitTime expired (Query: '" + query + "').", "valdator.roi.remote.exception.SearchMaxWaitTimeExpired", 500);
      return false;
    }

    return true;
  }

  // the private acl cannot be used in a search context
  private static Long privateAclId = null;

  /**
   * Main admins get only the deletor clause. Others also need ownership or a matching ACL. With
   * user 7, ACLs [3, 5, 9] and private ACL 5, the result is "(q) (deletor:0 OR deletor:7) (owner:7
   * OR acl:(3 OR 9))". The clauses are joined by spaces only, so the query parser's default
   * operator decides how they combine.
   */
  private String addAccessToQuery(SessionController sessionController, String queryString, Connection conn) throws Exception
  {
    StringBuilder sb = new StringBuilder("(");
    sb.append(queryString);
    sb.append(") (deletor:0 OR deletor:");
    sb.append(sessionController.getLoginUserId());
    sb.append(") ");

    if(!sessionController.isMainAdmin())
    {
      // Looked up once and cached in a static field for all later calls in the JVM.
      if(privateAclId == null)
        privateAclId = sessionController.getAclByName("Private").getId().longValue();

      sb.append("(owner:");
      sb.append(sessionController.getLoginUserId());
      sb.append(" OR acl:(");
      String or = "";
      for(Long acl:getUserAcls(sessionController, null, conn))
      {
        // no user may use the private acl in a global search
        if(!acl.equals(privateAclId))
        {
          sb.append(or);
          sb.append(acl);
          or = " OR ";
        }
      }
      // admins additionally find uuid objects not affected by admin acls
      if(sessionController.isAdminEnabled())
      {
        // This closes the acl group and adds a second alternative before closing the owner group.
        sb.append(") OR (allfields:uuid NOT acl_adminsaffected:true))");
      }
      else
      {
        sb.append("))");
      }
    }

    return ReplaceQueryPlaceholder.replaceAllPlaceHolders(sb.toString(), sessionController);
  }

  /** get all acls of the current or the given user in global search context */
  public List<Long> getUserAclIds(SessionController sessionController, String userId) throws RemoteException, Exception
  {
    // Falls back to the current role id. A given userId is resolved by path or id, so the null
    // fallback in getUserAcls is not used from here.
    long uId = sessionController.getRoleId();

    if(userId != null)
    {
      uId = sessionController.findGlobalObjectByPathOrId(userId).getId();
    }

    try (Connection conn = new ConnectionUtils().getConnection())
    {
      return getUserAcls(sessionController, uId, conn);
    }
  }

  /** get general acls or acls for user userId in global search context */
  private List<Long> getUserAcls(SessionController sessionController, Long userId, Connection conn) throws RemoteException, Exception
  {
    // The same role id is bound to both statement parameters; a null userId means the current
    // role.
    List<Long> result = new ArrayList<>();

    DatabaseUtils du = new DatabaseUtils();
    DatabaseInterface di = du.getDatabaseInterfaceImpl();

    try (PreparedStatement pstmt = conn.prepareStatement(di.getObjectAccessSelectAclId()))
    {
      Long roleId = userId;
      if(roleId == null)
        roleId = sessionController.getRole().getId();

      pstmt.setLong(1, roleId);
      pstmt.setLong(2, roleId);

      try (ResultSet rs = pstmt.executeQuery())
      {
        while(rs.next())
        {
          result.add(rs.getLong(1));
        }
      }
    }
    return result;
  }

  /**
   * The handler is not closed here; it is handed to AdvancedSearchQuery along with the query.
   * Unlike preprocess, this step does no personalization, adds no hidden filter and takes no
   * search slot.
   */
  public AdvancedSearchQuery prepareAdvancedSearch(SessionController sessionController, String query) throws Exception
  {
    IndexHandlerInterface indexHandler = IndexHelper.getIndexHandler(statisticHandlerSearch);

    query = indexHandler.changeQueryString(sessionController, query);

    try (Connection conn = new ConnectionUtils().getConnection())
    {
      query = addAccessToQuery(sessionController, query, conn);
    }
    catch(Exception e)
    {
      ExceptionUtils.handleException(e);
    }

    return new AdvancedSearchQuery(sessionController, indexHandler, query);
  }
}
