/*
 * Base for storage drivers that create, update, read and delete content chunks addressed by
 * content uuid and version, with each call taking and returning a BackendChunkInfo. init stores
 * the configuration map and its name in the protected config and public configName fields.
 */
package valdator.roi.ejb.common;

import java.util.Map;

public abstract class BackendDriver
{
  protected Map<String, Object> config;
  public String configName = null;

  public void init( final Map<String, Object> config, final String name )
  {
    this.config = config;
    this.configName = name;
  }

  public abstract BackendChunkInfo createChunkId( String contentUuid, long version, BackendChunkInfo ci ) throws Exception;

  public abstract BackendChunkInfo createChunk( String contentUuid, long version, BackendChunkInfo cycleInfo ) throws Exception;

  public abstract BackendChunkInfo updateChunk( String contentUuid, long version, BackendChunkInfo cycleInfo ) throws Exception;

  public abstract void deleteChunk( BackendChunkInfo cInfo ) throws Exception;

  public abstract BackendChunkInfo getChunk( String contentUuid, long version, BackendChunkInfo cycleInfo ) throws Exception;

  /**
   * Defaults to false, and drivers override it to report merge support.
   */
  @Deprecated
  public boolean supportsMerge()
  {
    return false;
  }

  public abstract BackendInfo getBackendInfo() throws Exception;

  public abstract String getHash( String contentUuid, int version, long contentId, BackendChunkInfo chunkInfo ) throws Exception;
}
