/*
 * Holds static, JVM-wide state shared by searching and indexing: a stop flag and counters that
 * limit parallel searches, plus settings for the searcher pool and index export. The counters do
 * no locking themselves, so callers hold syncer while reading and changing them, as RoiIndexEJB
 * does.
 */
package valdator.roi.lucene.ejb.beans;

/**
 *
 * The class to sync search and indexing. (syncer Object is to sync accesses.)
 *
 */

public class RoiIndexSyncBean
{
  private static boolean stopSearch = false;

  private static int searchCounter = 0;

  /**
   * The default allows three concurrent searches; RoiIndexEJB treats 0 as unlimited.
   */
  private static int maxSearchCounter = 3;
  public static Object syncer = new Object();

  // the number of desired index searchers
  private static int maxSeracherPool = 0;
  
  public static boolean useSecondIndexForIndexing = true;
  
  public static boolean indexExported = false;
  
  public static String exportedIndexPath = null;

  public static void setStopSearch(boolean stopSearch)
  {
    RoiIndexSyncBean.stopSearch = stopSearch;
  }

  public static boolean getStopSearch()
  {
    return stopSearch;
  }

  public static void addSearchCounter()
  {
    // Not atomic; call only while holding syncer.
    searchCounter ++;
  }

  public static void removeSearchCounter()
  {
    searchCounter --;
  }

  public static int getSearchCounter()
  {
    return searchCounter;
  }
  
  public static void setMaxSeracherPool(int maxSeracherPool)
  {
    RoiIndexSyncBean.maxSeracherPool = maxSeracherPool;
  }

  public static int getMaxSeracherPool()
  {
    return maxSeracherPool;
  }

  public static void setMaxSearchCounter(int maxSearchCounter)
  {
    RoiIndexSyncBean.maxSearchCounter = maxSearchCounter;
  }


  public static int getMaxSearchCounter()
  {
    return maxSearchCounter;
  }
}
