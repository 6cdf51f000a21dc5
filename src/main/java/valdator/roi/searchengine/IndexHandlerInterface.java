/*
 * Defines the contract for a pluggable text-index engine, covering indexing, searching, content
 * retrieval and settings. IndexHelper creates implementations by reflection, so each one needs an
 * accessible no-argument constructor. IndexHelper calls setSystemStatistic on each new instance
 * before handing it out. Because the type extends AutoCloseable, IndexHelper holds each instance
 * in try-with-resources for a single call such as commit or supportsAdvancedSearch. A caller of
 * getIndexHandler owns the instance it gets and closes it the same way.
 */
package valdator.roi.searchengine;

import valdator.documentservice.client.common.DocumentServiceStatisticHolder;
import valdator.roi.common.beans.IndexObjectHolder;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.lucene.ejb.common.LuceneResultBean;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public interface IndexHandlerInterface extends AutoCloseable
{
  public void openForIndexing(String path) throws Exception;

  public void openForSearch() throws Exception;

  public void prepareWrite(SessionController sc, boolean overwrite) throws Exception;

  public void buildIndexFromList(SessionController sc, List<IndexObjectHolder> objectHolder) throws Exception;

  public boolean doIndexing(SessionController sc, String uuid) throws Exception;

  public void exportIndex(SessionController sc, String name, boolean optimize) throws Exception;

  public void exportFsIndex(SessionController sc, boolean optimize) throws Exception;

  public void importIndex(SessionController sc, String importFile, boolean clean) throws Exception;

  public void closeGlobalIndexSearch();

  public boolean optimize(SessionController sc, String uuid) throws Exception;

  public void cleanUp();

  public List<LuceneResultBean> search(SessionController sc, String q, int threshold) throws Exception;

  public long getHitCount();

  public String changeQueryString(SessionController sc, String query);

  public File getContent(SessionController sc, GlobalObjectClientBean gocb, Long version, String forcedMime, Hashtable<String, String> headers) throws Exception;

  public File getContentStep1(SessionController sc, GlobalObjectClientBean gocb, Long version, String forcedMime, Hashtable<String, String> headers, Map<String, Object> context) throws Exception;

  public File getContentStep2(SessionController sc, GlobalObjectClientBean gocb, Long version, String forcedMime, Hashtable<String, String> headers) throws Exception;

  public String buildHighlighting(SessionController sc, String input, String query, boolean formatOutput) throws Exception;

  public boolean supportsIndexReaderDelete();

  public void loadIndexExportSettings(SessionController sc) throws Exception;

  public void flushExportedIndexes(SessionController sc) throws Exception;

  public void unlockAll(SessionController sc) throws Exception;

  public List<String> getTerms(SessionController sc, String term, String prefix, int maxNum) throws Exception;

  public void preIndex(String content, Long version, String mime) throws Exception;

  public void initPostIndex();

  public void flushPostIndex();

  public boolean isExternalEngine();

  public String getIndexSettings(SessionController sc, String engine, String setting);

  public String[] getIndexSettingsArray(SessionController sc, String engine);

  public boolean supportsTextConversion();

  public String convertText(InputStream in, String filename, long length, String mime) throws Exception;

  /**
   * Returning false makes IndexHelper.supportsAdvancedSearch answer false as well; that helper
   * also answers false when creating or closing the handler fails.
   */
  public boolean supportsAdvancedSearch();

  /**
   * IndexHelper.supportsAdvancedSearch reports the supportsAdvancedSearch flag of a freshly
   * created default handler, so callers can test it before building an AdvancedSearchQuery.
   */
  public AdvancedSearchResult advancedSearch(AdvancedSearchQuery advancedSearchQuery) throws Exception;

  public void deleteByUuid(List<String> uuids) throws Exception;

  public void directQueueUpdate(Long id) throws Exception;

  public void update(String uuid, Map<String, Object> untokenized, Map<String, Object> keywordStore,
      Map<String, Object> tokenizedStore, Map<String, Object> storeOnly,
      Map<String, Number> numerics) throws Exception;

  /**
   * IndexHelper.commit calls this on a new handler that carries IndexHelper's static statistic,
   * and rethrows any failure as IOException, including one from close.
   */
  public void commit() throws Exception;

  public Object getHandle(SessionController sc) throws Exception;

  public Map<String, String> getInternalFields();

  public String normalize(String string);

  public String escape(String queryValue);

  public String sortField(String field) throws IOException;

  /**
   * IndexHelper.getIndexHandler calls this once per instance, right after construction and before
   * the caller receives it; the holder is not null there, because that method replaces a null
   * argument with a DocumentServiceSearchEngineIndexSystemStatistic.
   */
  public void setSystemStatistic(DocumentServiceStatisticHolder statisticHolder);

  long getIndexSize(SessionController sc, String type) throws RemoteException, Exception;

  public boolean shouldPreIndex(String content);

  public void checkWrite() throws Exception;
}
