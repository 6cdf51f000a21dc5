/*
 * Captures, at construction, the thread id, the start time in epoch milliseconds and a formatted
 * stack trace showing where a transaction was created.
 */
package valdator.roi.ejb.common;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

public class TransInfoBean
{
  private final String threadId;
  private final long startTime;
  private final String stackTrace;

  public TransInfoBean(String threadId, String ident, String addInfo)
  {
    this.threadId = threadId;
    startTime = new Date().getTime();
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    // The Throwable is never thrown; it only records the calling stack, with ident and addInfo in
    // its message.
    new Throwable("Transaction tracking: " + ident + ", " + addInfo).printStackTrace(pw);
    stackTrace = sw.toString();
  }

  public String getThreadId()
  {
    return threadId;
  }

  public long getStartTime()
  {
    return startTime;
  }

  public String getStackTrace()
  {
    return stackTrace;
  }

}
