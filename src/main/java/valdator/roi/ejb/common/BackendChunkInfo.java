/*
 * Carries one content chunk between callers and a backend driver: its number, size, remote id,
 * transferred content, and hash values keyed by algorithm.
 */
package valdator.roi.ejb.common;

import java.util.HashMap;
import java.util.Map;

public class BackendChunkInfo
{
  public Map<HashCodeTypes, String> hashCodes = new HashMap<>();
  public long                       chunkNumber;
  public long                       chunkSize;
  public String                     remoteId;
  public ContentTransferBean        content;
  @Deprecated
  public boolean                    merged;

  public static enum HashCodeTypes
  {
    /**
     * Each constant's value equals its own name.
     */
    MD5("MD5"), SHA1("SHA1");

    private String value;

    private HashCodeTypes(String value)
    {
      this.value = value;
    }

    public String getValue()
    {
      return this.value;
    }
  }
}
