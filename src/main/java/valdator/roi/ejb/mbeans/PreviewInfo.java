/*
 * Holds preview queue status: the queue counts, the id of the current object and the times of the
 * last object and the last loop. getInstance hands out one shared instance, which it creates on
 * first use.
 */
package valdator.roi.ejb.mbeans;

import java.util.Date;

public class PreviewInfo
{

  /**
   * Shared instance; null until getInstance first runs.
   */
  public static PreviewInfo previewInfo = null;

  private long previewQueue = 0;
  private long actPreviewQueue = 0;
  private long actPreviewObjectId = 0;
  private Date lastObjectPreviewTime = null;
  private Date lastPreviewLoopTime = null;

  public long getPreviewQueue()
  {
    return previewQueue;
  }

  public void setPreviewQueue(long previewQueue)
  {
    this.previewQueue = previewQueue;
  }

  public long getActPreviewQueue()
  {
    return actPreviewQueue;
  }

  public void setActPreviewQueue(long actPreviewQueue)
  {
    this.actPreviewQueue = actPreviewQueue;
  }

  public long getActPreviewObjectId()
  {
    return actPreviewObjectId;
  }

  public void setActPreviewObjectId(long actPreviewObjectId)
  {
    this.actPreviewObjectId = actPreviewObjectId;
  }

  public Date getLastObjectPreviewTime()
  {
    return lastObjectPreviewTime;
  }

  public void setLastObjectPreviewTime(Date lastObjectPreviewTime)
  {
    this.lastObjectPreviewTime = lastObjectPreviewTime;
  }

  public Date getLastPreviewLoopTime()
  {
    return lastPreviewLoopTime;
  }

  public void setLastPreviewLoopTime(Date lastPreviewLoopTime)
  {
    this.lastPreviewLoopTime = lastPreviewLoopTime;
  }

  /**
   * Synchronized so that two threads making the first call at the same time still end up with one
   * instance.
   */
  public static synchronized PreviewInfo getInstance()
  {
    if (previewInfo == null)
    {
      previewInfo = new PreviewInfo();
    }
    return previewInfo;
  }
}
