package valdator.roi.ejb.common;

/**
 * Class to get the Backend Cacheinfo!
 */
public class BackendCacheInfo
{
  /**
   * A public static counter shared by every thread, without synchronisation.
   */
  public static long cacheCounter = 0;
}
