/*
 * Plain holder for a backend's name, version, space figures and optional error message.
 */
package valdator.roi.ejb.common;

public class BackendInfo
{
  public String name;
  public String version;
  public long consumedSpace;
  public long availableSpace;
  public String errorMsg = null;
}
