/*
 * Holds text-index progress figures in one process-wide instance: three queue counters, the
 * current index queue, the object being indexed and two timestamps. getInstance creates it lazily,
 * and callers read and write it through plain accessors. Some fields are public, so they can also
 * be set directly.
 */
package valdator.roi.ejb.mbeans;

import java.util.Date;

public class ToTextIndexInfo
{
  /**
   * Public and replaceable through setToTextIndexInfo. getToTextIndexInfo returns it as it is, so
   * it stays null until getInstance or the setter has run.
   */
  public static ToTextIndexInfo toTextIndexInfo = null;
  private long textIndexQueue = 0;
  private long textIndexQueue1 = 0;
  private long textIndexQueue2 = 0;
  private long actIndexQueue = 0;
  public long actIndexedObjectId = 0;
  public Date lastObjectIndexTime = null;
  public Date lastIndexLoopTime = null;

  
  public long getTextIndexQueue1() {
    return textIndexQueue1;
  }
  
  
  public void setTextIndexQueue1(long textIndexQueue1) {
    this.textIndexQueue1 = textIndexQueue1;
  }
  
  
  public long getTextIndexQueue2() {
    return textIndexQueue2;
  }
  
  
  public void setTextIndexQueue2(long textIndexQueue2) {
    this.textIndexQueue2 = textIndexQueue2;
  }
  
  
  public static ToTextIndexInfo getToTextIndexInfo() {
    return toTextIndexInfo;
  }
  
  
  public static void setToTextIndexInfo(ToTextIndexInfo toTextIndexInfo) {
    ToTextIndexInfo.toTextIndexInfo = toTextIndexInfo;
  }
  
  
  public long getTextIndexQueue() {
    return textIndexQueue;
  }
  
  
  public void setTextIndexQueue(long textIndexQueue) {
    this.textIndexQueue = textIndexQueue;
  }
  
  
  public long getActIndexQueue() {
    return actIndexQueue;
  }
  
  
  public void setActIndexQueue(long actIndexQueue) {
    this.actIndexQueue = actIndexQueue;
  }
  
  
  public long getActIndexedObjectId() {
    return actIndexedObjectId;
  }
  
  
  public void setActIndexedObjectId(long actIndexedObjectId) {
    this.actIndexedObjectId = actIndexedObjectId;
  }

  public Date getLastObjectIndexTime() {
    return this.lastObjectIndexTime;
  }

  public void setLastObjectIndexTime(Date lastObjectIndexTime) {
    this.lastObjectIndexTime = lastObjectIndexTime;
  }

  public Date getLastIndexLoopTime() {
    return this.lastIndexLoopTime;
  }

  public void setLastIndexLoopTime(Date lastIndexLoopTime) {
    this.lastIndexLoopTime = lastIndexLoopTime;
  }

  /**
   * Synchronized so concurrent first callers share one instance. After setToTextIndexInfo(null),
   * the next call builds a fresh one with all counters at zero and both dates null.
   */
  public static synchronized ToTextIndexInfo getInstance() {
    if( toTextIndexInfo == null )
      toTextIndexInfo = new ToTextIndexInfo();
    return toTextIndexInfo;
  }
}
